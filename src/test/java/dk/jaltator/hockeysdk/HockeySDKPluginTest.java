/*
 * Tests the HockeyApp crash plugin with the real SDK under Robolectric. setUp plants a stack trace
 * from an earlier session, cuts the network and installs a silent default handler. The launch
 * helper rewrites the manifest's app id and debuggable flag before each start, because whether the
 * plugin registers depends on both. Tests that need the SDK's asynchronous work poll with
 * idleUntil.
 */
package dk.jaltator.hockeysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import dk.jaltator.player.GameSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HockeySDKPluginTest
{
    private static final String APP_ID = "0123456789abcdef0123456789abcdef";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test object is built, before setUp replaces it, so restoreHandler can put
     * the runner's handler back.
     */
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void setUp() throws Exception
    {
        // The SDK uploads crashes only over an active network; nothing leaves this machine.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A do-nothing default, so any crash that reaches the default handler during a test ends
        // quietly instead of reaching the runner.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {});
        // A .stacktrace file in the files directory is what the SDK takes as a crash from an
        // earlier session.
        Files.write(new File(app.getFilesDir(), "earlier.stacktrace").toPath(), "java.lang.RuntimeException".getBytes());
    }

    @After
    public void restoreHandler()
    {
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    private static HockeySDKPlugin launch(String appId, boolean debuggable) throws Exception
    {
        ApplicationInfo info = GameSupport.applicationInfo();
        info.metaData.putString("HockeyAppAppId", appId);
        // Sets or clears only FLAG_DEBUGGABLE and leaves the other flags as they are.
        info.flags = debuggable ? info.flags | ApplicationInfo.FLAG_DEBUGGABLE : info.flags & ~ApplicationInfo.FLAG_DEBUGGABLE;
        GameSupport.launch();
        return GameSupport.plugin(HockeySDKPlugin.class);
    }

    /** Idles the main looper while the SDK's background tasks run, until the condition holds. */
    private static void idleUntil(BooleanSupplier condition) throws Exception
    {
        // At most 500 rounds of 10 ms, about 5 seconds. On timeout it returns quietly, and the
        // caller's assertion reports the failure.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(10);
            // Runs the main-thread callbacks that the background work has posted.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void reportsACrashOfTheLastSession() throws Exception
    {
        HockeySDKPlugin plugin = launch(APP_ID, false);
        idleUntil(plugin::didCrashInLastSession);

        assertTrue(plugin.didCrashInLastSession());
    }

    @Test
    public void registersNothingWithoutAnIdOrInADebuggableBuild() throws Exception
    {
        // Three cases that must keep registration off: the literal __HOCKEYAPP_APP_ID__, an empty
        // id and a debuggable build. None of them reports the planted crash.
        for (HockeySDKPlugin plugin : new HockeySDKPlugin[] { launch("__HOCKEYAPP_APP_ID__", false), launch("", false), launch(APP_ID, true) })
            assertFalse(plugin.didCrashInLastSession());
        HockeySDKPlugin plugin = launch("", false);
        // With no meta-data at all, a resume must neither throw nor register.
        GameSupport.applicationInfo().metaData = null;
        plugin.onResume();
        assertTrue(ShadowLog.getLogsForTag("dk.jaltator.hockeysdk.HockeySDKPlugin").stream().noneMatch(item -> item.msg.startsWith("Registering")));
    }

    @Test
    public void savesTheUserIdAndContactBesideACaughtCrash() throws Exception
    {
        HockeySDKPlugin plugin = launch(APP_ID, false);
        // Waits until the SDK has installed its own handler; without this, the crash below would
        // reach the silent one.
        idleUntil(() -> Thread.getDefaultUncaughtExceptionHandler() instanceof net.hockeyapp.android.ExceptionHandler);
        plugin.setCrashReportUserID("player-42");
        plugin.setCrashReportContact("ann@example.com");
        // Calling the handler directly records the crash without killing a thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("boom"));

        // The user id and the contact are expected in .user and .contact files in the files
        // directory.
        File[] users = app.getFilesDir().listFiles((dir, name) -> name.endsWith(".user"));
        File[] contacts = app.getFilesDir().listFiles((dir, name) -> name.endsWith(".contact"));
        assertEquals("player-42", new String(Files.readAllBytes(users[0].toPath())).trim());
        assertEquals("ann@example.com", new String(Files.readAllBytes(contacts[0].toPath())).trim());
    }

    @Test
    public void attachesTheSettingsAsJson() throws Exception
    {
        HockeySDKPlugin plugin = launch(APP_ID, true);
        // Works in a debuggable build, where nothing is registered; empty settings give {}.
        assertEquals("{}", plugin.getAttachment());

        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putInt("coins", 250).commit();
        // The second call sees the new value, so the settings are read on each call, not cached.
        assertEquals("{\"coins\":250}", plugin.getAttachment());
    }

    @Test
    public void forcedCrashesThrowOnTheUiThread() throws Exception
    {
        HockeySDKPlugin plugin = launch(APP_ID, true);

        // The test runs on the UI thread, so each crash is thrown straight out of the call.
        assertThrows(NullPointerException.class, plugin::forceCrashNullPointer);
        assertThrows(ArithmeticException.class, plugin::forceCrashRaiseException);
        assertEquals("This is a crash", assertThrows(RuntimeException.class, plugin::forceCrashThrowException).getMessage());
    }
}
