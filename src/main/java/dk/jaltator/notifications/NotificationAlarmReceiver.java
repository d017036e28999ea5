/*
 * Turns the broadcast set by AndroidNotificationsPlugin into a status-bar notification unless the
 * app is in the foreground. onReceive reads the subtitle and ID extras, looks up the title string
 * and small icon by name through getIdentifier, uses the launcher icon as the large icon, and
 * attaches a tap intent aimed at a fixed receiver component in the app's own package. isActive
 * decides whether to post: the Unity player class must load and the top running task must belong
 * to this package.
 */
package dk.jaltator.notifications;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class NotificationAlarmReceiver extends BroadcastReceiver
{
    /**
     * Builds a fully qualified name such as mypackage:drawable/notification_icon_small, so the
     * null type and package arguments are not needed; the result is 0 when no such resource
     * exists.
     */
    private static int getIdentifier(Context context, String type, String name)
    {
        final String packageName = context.getPackageName();
        return context.getResources().getIdentifier(
            packageName + ":" + type + "/" + name,
            null,
            null
        );
    }

    /**
     * Returns true only when the top running task's activity is in this package; a missing Unity
     * player class or field, an empty task list or any other exception is logged and counts as not
     * active.
     */
    public boolean isActive(Context context)
    {
        boolean isActive = false;

        try
        {
            Class<?> cls = Class.forName("com.unity3d.player.UnityPlayer");

            if(cls.getField("currentActivity") != null)
            {
                Log.d(AndroidNotificationsPlugin.TAG, "Application is alive");
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                String currentPackageName = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();

                if (context.getPackageName().equals(currentPackageName))
                {
                    Log.d(AndroidNotificationsPlugin.TAG, "Application is in foreground");
                    isActive = true;
                }
                else
                {
                    Log.d(AndroidNotificationsPlugin.TAG, "Application is in background");
                }
            }
            else
            {
                Log.d(AndroidNotificationsPlugin.TAG, "Application NOT is alive");
            }
        }
        catch (Exception e)
        {
            Log.d(AndroidNotificationsPlugin.TAG, "got an exception: " + e.getMessage());
            Log.d(AndroidNotificationsPlugin.TAG, "Application not active");
        }

        return isActive;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Bundle data = intent.getExtras();
        Log.d(AndroidNotificationsPlugin.TAG, "Received alarm");

        // Tapping the notification is routed to the OneSignal notification receiver component
        
        ComponentName component = new ComponentName(context.getPackageName(), "dk.jaltator.onesignal.OneSignalNotificationReceiver");
        Intent launchIntent = new Intent();
        launchIntent.setComponent(component);
        launchIntent.setPackage(context.getPackageName());
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        launchIntent.setAction("com.onesignal.NotificationOpened.RECEIVE");
        
        // Request code 0 is shared by every notification, so with FLAG_UPDATE_CURRENT they all
        // point at one PendingIntent, refreshed each time.
        PendingIntent pendingNotificationLaunchIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
            .setDefaults(Notification.DEFAULT_ALL)
            .setContentTitle(context.getResources().getString(getIdentifier(context, "string", "app_name")))
            .setContentText(data.getString("subtitle"))
            .setSmallIcon(getIdentifier(context, "drawable", "notification_icon_small"))
            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon))
            .setAutoCancel(true)
            .setContentIntent(pendingNotificationLaunchIntent);

        Notification notification = builder.build();
        // This is the id the alarm was scheduled with; posting under an id already on screen
        // replaces that notification, and a missing extra reads as 0.
        int notificationId = data.getInt("ID");

        // While the app is in the foreground nothing is posted, so an alarm firing then is
        // dropped, not deferred.
        if (!isActive(context))
        {
            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(notificationId, notification);
        }
    }
}
