/*
 * Runs a walk-through rather than a check: it asserts nothing and only prints plugin results and
 * the messages sent to Unity.
 */
package dk.jaltator.player;

import android.content.Intent;
import android.net.Uri;

import dk.jaltator.UpsightSource.UpsightPlugin;
import dk.jaltator.activity.ActivityPlugin;
import dk.jaltator.notifications.AndroidNotificationsPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game's activity with a URL (-Durl=...) and calls plugins as the game's scripts do.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample
{
    @Test
    public void play()
    {
        // Falls back to a fixed game URL when no url system property is given.
        String url = System.getProperty("url", "game://open?level=3");
        // Setup runs the whole start-up lifecycle, so the plugins are loaded and the launch URL is
        // sent before any plugin is fetched.
        Robolectric.buildActivity(PlayerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup();

        PluginManager plugins = PluginManager.instance();
        // Plugins are looked up by fully qualified class name and then cast to their type.
        ActivityPlugin activity = (ActivityPlugin) plugins.getPlugin("dk.jaltator.activity.ActivityPlugin");
        System.out.println("getPackageName: " + activity.getPackageName());
        System.out.println("getPackageVersionName: " + activity.getPackageVersionName());
        AndroidNotificationsPlugin notifications = (AndroidNotificationsPlugin) plugins.getPlugin("dk.jaltator.notifications.AndroidNotificationsPlugin");
        System.out.println("scheduleNotification: " + notifications.scheduleNotification(3600, "Come back and play", "Game"));
        UpsightPlugin upsight = (UpsightPlugin) plugins.getPlugin("dk.jaltator.UpsightSource.UpsightPlugin");
        upsight.init("token", "secret");
        upsight.preloadPlacement("main_menu");

        // Messages to Unity are logged under the tag Unity, one per entry.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            System.out.println("to Unity " + item.msg);
    }
}
