/*
 * Tests local notifications end to end on Robolectric shadows. Scheduling sets an alarm for the
 * delay, and firing the alarm's PendingIntent posts the notification. Tapping the notification
 * goes through OneSignalNotificationReceiver back to the game. Ids come from a counter kept in
 * shared preferences, so numbering starts afresh with each test's cleared storage.
 */
package dk.jaltator.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import dk.jaltator.onesignal.OneSignalNotificationReceiver;
import dk.jaltator.player.GameSupport;
import dk.jaltator.player.PlayerActivity;
import dk.jaltator.skylineskaters.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AndroidNotificationsPluginTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    private AndroidNotificationsPlugin launch() throws Exception
    {
        GameSupport.launch();
        return GameSupport.plugin(AndroidNotificationsPlugin.class);
    }

    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception
    {
        // Sends the PendingIntent as the alarm manager would at its time, then idles the main
        // looper so the broadcast is handled.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void schedulesUpdatesAndCancelsAlarms() throws Exception
    {
        AndroidNotificationsPlugin plugin = launch();
        long now = System.currentTimeMillis();

        // Ids start at 1000001 and count up by one; the preference holds the last id handed out.
        assertEquals(1000001, plugin.scheduleNotification(60, "Lives are full", "ticker"));
        assertEquals(1000002, plugin.scheduleNotification(120, "Daily bonus", "ticker"));
        assertEquals(1000002, app.getSharedPreferences("dk.jaltator.notifications", 0).getInt("notificationID", 0));
        assertEquals(2, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm first = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, first.type);
        // Delays are in seconds: 60 becomes now + 60000 ms on the wall clock. RTC does not wake
        // the device, and the delta of 1000 ms allows for time passing during the test.
        assertEquals(now + 60000, first.triggerAtTime, 1000);

        plugin.updateNotification(1000002, 30, "Bonus waiting", "ticker");
        // The first alarm was already taken off the list, so this is the updated alarm for
        // 1000002. The empty peek shows the update replaced the old alarm instead of adding one.
        ShadowAlarmManager.ScheduledAlarm updated = alarms.getNextScheduledAlarm();
        assertEquals(now + 30000, updated.triggerAtTime, 1000);
        assertNull(alarms.peekNextScheduledAlarm());
        fire(updated);
        assertEquals("Bonus waiting", notifications.getNotification(1000002).extras.getString(Notification.EXTRA_TEXT));

        plugin.scheduleNotification(60, "Come back", "ticker");
        // Cancelling 1000003 removes its alarm; the fired alarm was already taken off, so the list
        // ends empty.
        plugin.cancelNotification(1000003);
        assertEquals(Collections.emptyList(), alarms.getScheduledAlarms());
    }

    @Test
    public void aFiredAlarmPostsANotificationThatOpensTheReceiver() throws Exception
    {
        launch().scheduleNotification(60, "Lives are full", "ticker");
        fire(alarms.getNextScheduledAlarm());

        Notification notification = notifications.getNotification(1000001);
        // The title comes from neither argument; the second argument is the text.
        assertEquals("Game", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Lives are full", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.notification_icon_small, notification.getSmallIcon().getResId());
        // Tapping opens the receiver, which then brings the game to the front.
        assertEquals(OneSignalNotificationReceiver.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void nothingIsPostedWhileTheGameIsInFront() throws Exception
    {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, PlayerActivity.class);
        // Makes PlayerActivity the top of a running task, which the plugin takes to mean the game
        // is in front.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        launch().scheduleNotification(60, "Lives are full", "ticker");
        fire(alarms.getNextScheduledAlarm());

        assertEquals(0, notifications.size());
    }

    @Test
    public void theTappedNotificationBringsTheGameToTheFront()
    {
        OneSignalNotificationReceiver receiver = Robolectric.buildActivity(OneSignalNotificationReceiver.class).create().get();

        assertEquals(PlayerActivity.class.getName(), shadowOf(receiver).getNextStartedActivity().getComponent().getClassName());
        assertTrue(receiver.isFinishing());
    }
}
