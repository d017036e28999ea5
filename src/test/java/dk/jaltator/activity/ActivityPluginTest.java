/*
 * Drives ActivityPlugin through a PlayerActivity built by Robolectric and checks both what it
 * sends to Unity and what its getters return. Each test starts through GameSupport, which resets
 * the plugin manager, so plugin state comes from that test alone. The advertising test waits for
 * the background lookup to finish before reading its result.
 */
package dk.jaltator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;

import dk.jaltator.player.GameSupport;
import dk.jaltator.player.PlayerActivity;

import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ActivityPluginTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tellsTheGameAboutFocusAndLaterResumes() throws Exception
    {
        ActivityController<PlayerActivity> game = GameSupport.launch();
        // Focus gained and focus lost are sent as 1 and 0.
        game.windowFocusChanged(true).windowFocusChanged(false);
        assertEquals(Arrays.asList("ActivityManager.onWindowFocusChanged: 1", "ActivityManager.onWindowFocusChanged: 0"), GameSupport.unityMessages());

        game.pause().resume();
        // Index 2 comes right after the two focus messages, so the resume inside setup sent
        // nothing; only this later resume reports.
        assertEquals("ActivityManager.onResume: ", GameSupport.unityMessages().get(2));
    }

    @Test
    public void sendsUrlsThatOpenTheApp() throws Exception
    {
        ActivityController<PlayerActivity> game = GameSupport.build(new Intent(Intent.ACTION_VIEW, Uri.parse("game://start"))).setup();
        game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://level/2")));
        game.newIntent(new Intent(Intent.ACTION_VIEW));

        // The launch URL is sent once, with no onNewIntent. Each new intent sends onNewIntent,
        // followed by onOpenUrl only when it carries a URI, so the intent without data adds just
        // the last entry.
        assertEquals(Arrays.asList("ActivityManager.onOpenUrl: game://start", "ActivityManager.onNewIntent: ",
                "ActivityManager.onOpenUrl: game://level/2", "ActivityManager.onNewIntent: "), GameSupport.unityMessages());
    }

    @Test
    public void tellsAppAndDeviceFacts() throws Exception
    {
        // uniqueGlobalDeviceIdentifier must return the secure ANDROID_ID setting exactly as stored
        // here.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        ShadowBuild.setManufacturer("Acme");
        GameSupport.launch();
        ActivityPlugin plugin = GameSupport.plugin(ActivityPlugin.class);

        assertEquals("a1b2c3", plugin.uniqueGlobalDeviceIdentifier());
        assertEquals("dk.jaltator.skylineskaters", plugin.getPackageName());
        assertEquals(1, plugin.getPackageVersionCode());
        assertEquals("1.0", plugin.getPackageVersionName());
        assertEquals("Acme", plugin.getManufacturer());
    }

    @Test
    public void retriesTheAdvertisingLookupOnEachResumeUntilItSucceeds() throws Exception
    {
        ActivityController<PlayerActivity> game = GameSupport.launch();
        // Setup resumes once and this resumes again, so the lookup should run twice.
        game.pause().resume();
        awaitBackgroundTasks();
        ActivityPlugin plugin = GameSupport.plugin(ActivityPlugin.class);

        assertFalse(plugin.getIsAdvertisingInfoAvailable());
        assertNull(plugin.getAdvertisingId());
        // Robolectric has no Google Play services, so every lookup fails and logs this exception.
        // Counting those log lines counts the attempts, and the failures leave availability false
        // and the id null.
        long lookups = ShadowLog.getLogsForTag("dk.jaltator.activity.ActivityPlugin").stream()
                .filter(item -> item.msg.startsWith("GooglePlayServicesNotAvailableException")).count();
        assertEquals(2, lookups);
    }

    @Test
    public void findsAndLaunchesOtherApps() throws Exception
    {
        ComponentName other = new ComponentName("com.example.other", "com.example.other.Main");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(other);
        // The other app needs an activity with a MAIN/LAUNCHER filter, or the package manager
        // finds no launch intent for it.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(other, launcher);
        GameSupport.launch();
        ActivityPlugin plugin = GameSupport.plugin(ActivityPlugin.class);

        assertTrue(plugin.isPackageInstalled("com.example.other"));
        assertFalse(plugin.isPackageInstalled("com.example.unknown"));
        // An unknown package must start nothing: the next started activity is the other app's, and
        // nothing follows it.
        plugin.launchOtherApp("com.example.unknown");
        plugin.launchOtherApp("com.example.other");
        assertEquals(other, shadowOf(app).getNextStartedActivity().getComponent());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The lookup runs on AsyncTask's serial executor: a task queued after it ends after it. */
    private static void awaitBackgroundTasks() throws Exception
    {
        FutureTask<Void> marker = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        // The time bound makes a stuck lookup fail with a TimeoutException instead of hanging the
        // run.
        marker.get(30, TimeUnit.SECONDS);
    }
}
