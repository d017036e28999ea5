/*
 * Schedules, reschedules and cancels one-shot alarms that later broadcast to
 * NotificationAlarmReceiver with the text to show. Each alarm has an integer id from a counter
 * kept in private shared preferences. The id is both the PendingIntent request code and the extra
 * the receiver posts under, so updateNotification and cancelNotification must be given an id that
 * scheduleNotification returned.
 */
package dk.jaltator.notifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import dk.jaltator.player.Plugin;

public class AndroidNotificationsPlugin extends Plugin
{
    public static String TAG = "dk.jaltator.notifications.AndroidNotificationsPlugin";
    private static String NOTIFICATION_ID = "notificationID";

    private static SharedPreferences getPreferences(Context context)
    {
        return context.getSharedPreferences("dk.jaltator.notifications", Context.MODE_PRIVATE);
    }

    public void cancelNotification(int alarmId)
    {
        Log.d(TAG, "Cancelling alarm " + alarmId);
        // Extras play no part in PendingIntent matching, so an intent with the same target class
        // and the same request code finds the alarm that scheduleNotification set.
        Intent intent = new Intent(getActivity(), NotificationAlarmReceiver.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

	public int scheduleNotification(long seconds, String subtitle, String tickerText)
    {
        Log.d(TAG, "Setting alarm for " + subtitle);

        Activity activity = getActivity();
        SharedPreferences prefs = getPreferences(activity);
        // The counter starts from 1000000, so the first call yields 1000001, the next 1000002, and
        // so on.
        int alarmId = prefs.getInt(NOTIFICATION_ID, 1000000) + 1;

        Intent launchNotifIntent = new Intent(activity, NotificationAlarmReceiver.class);
        launchNotifIntent.putExtra("subtitle", subtitle);
        launchNotifIntent.putExtra("tickerText", tickerText);
        launchNotifIntent.putExtra("contextClassName", getActivity().getClass().getName());
        launchNotifIntent.putExtra("ID", alarmId);

        PendingIntent launchNotifPendingIntent = PendingIntent.getBroadcast(activity, alarmId, launchNotifIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time and does not wake the device; seconds becomes milliseconds, so
        // 90 fires about 90000 ms from now.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + (seconds * 1000), launchNotifPendingIntent);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(NOTIFICATION_ID, alarmId);
        // commit writes synchronously, so the new id is stored before it is returned.
        editor.commit();

        return alarmId;
    }

    public void updateNotification(int alarmId, long seconds, String subtitle, String tickerText)
    {
        Log.d(TAG, "Updating alarm for " + subtitle);

        Activity activity = getActivity();

        Intent launchNotifIntent = new Intent(activity, NotificationAlarmReceiver.class);
        launchNotifIntent.putExtra("subtitle", subtitle);
        launchNotifIntent.putExtra("tickerText", tickerText);
        launchNotifIntent.putExtra("contextClassName", getActivity().getClass().getName());
        launchNotifIntent.putExtra("ID", alarmId);

        // With the original request code and target plus FLAG_UPDATE_CURRENT, the existing
        // PendingIntent takes the new extras and set replaces its pending alarm instead of adding
        // a second one.
        PendingIntent launchNotifPendingIntent = PendingIntent.getBroadcast(activity, alarmId, launchNotifIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + (seconds * 1000), launchNotifPendingIntent);
    }
}
