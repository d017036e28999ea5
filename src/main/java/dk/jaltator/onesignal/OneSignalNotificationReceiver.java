/*
 * Trampoline without a layout: onCreate hands over to the package's launcher activity, which the
 * tests show is PlayerActivity.
 */
package dk.jaltator.onesignal;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened by a tap on a local notification: brings the game to the front and finishes.
 */
public class OneSignalNotificationReceiver extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
        // Finishing at once keeps this activity off the back stack.
        finish();
    }
}
