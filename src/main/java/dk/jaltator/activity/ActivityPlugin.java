/*
 * Forwards Android activity lifecycle events to a Unity object named "ActivityManager" through
 * UnitySendMessage, and exposes package, device and advertising queries as public methods. Both
 * onCreate and onNewIntent pass their intent to handleActionView, which forwards any ACTION_VIEW
 * URL as onOpenUrl. The isLaunching flag makes onResume skip its Unity message on the first resume
 * after launch. Advertising info is fetched on a background thread and published through volatile
 * fields, so the getters return defaults until a fetch succeeds. Until then, onResume starts a new
 * fetch each time.
 */
package dk.jaltator.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import dk.jaltator.player.Plugin;

import java.io.IOException;
import java.util.List;

public class ActivityPlugin extends Plugin
{
	private static final String TAG = "dk.jaltator.activity.ActivityPlugin";

    /**
     * Stays true until the first onResume finishes, so Unity hears onResume only when the activity
     * returns, not when it first starts.
     */
    private boolean isLaunching = true;
	/**
	 * Written on the AsyncTask thread and read from caller threads, so volatile is needed to make
	 * the writes visible without locking.
	 */
	private volatile String advertisingId;
	private volatile boolean isAdTrackingEnabled;
	/**
	 * Set only after the id and tracking flag are stored, so a reader that sees true also sees
	 * both values.
	 */
	private volatile boolean isAdvertisingInfoAvailable = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // Checks the launching intent so that a URL that started the app reaches Unity, not only
        // URLs that arrive later through onNewIntent.
        handleActionView(getActivity().getIntent());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		Log.d(TAG, "onWindowFocusChanged: " + hasFocus);

		// The message carries a string, so focus is encoded as "1" for gained and "0" for lost.
		UnitySendMessage("ActivityManager", "onWindowFocusChanged", hasFocus ? "1" : "0");
	}

    @Override
	public void onResume()
	{
		super.onResume();
        Log.d(TAG, "onResume: " + isLaunching);

		// A failed fetch leaves this false, so every later resume tries again until one succeeds.
		if (!isAdvertisingInfoAvailable) {
			updateAdvertisingInfo();
		}

		if(!isLaunching)
		{
			UnitySendMessage("ActivityManager", "onResume", "");
		}

		// Cleared after the check, so only the first resume is skipped.
		isLaunching = false;
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

        Log.d(TAG, "onNewIntent");

		// Sent before handleActionView, so Unity receives onNewIntent before any onOpenUrl for the
		// same intent.
		UnitySendMessage("ActivityManager", "onNewIntent", "");

		handleActionView(intent);
	}

	// if this app was opened via a URL, notify ActivityManager.onOpenUrl
	private void handleActionView(Intent intent)
	{
		String action = intent.getAction();
   	 	Uri data = intent.getData();

   	 	// Calling equals on the constant means a null action simply fails the test.
   	 	if (Intent.ACTION_VIEW.equals(action))
		{
            if(data != null) {
                Log.d(TAG, "handleActionView - opened from url=" + data.toString());
                UnitySendMessage("ActivityManager", "onOpenUrl", data.toString());
            }
   	 	}
	}

	public String uniqueGlobalDeviceIdentifier() {
		Log.d(TAG, "uniqueGlobalDeviceIdentifier");

		Context context = getActivity().getBaseContext();
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getPackageName() 
	{
		Log.d(TAG, "getPackageName");

		return getActivity().getPackageName();
	}

	public int getPackageVersionCode()
	{
		Log.d(TAG, "getPackageVersionCode");

		// Returns -1 when the package lookup fails.
		int versionCode = -1;
		try
		{
			PackageInfo packageInfo  = getActivity().getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		}
		catch(PackageManager.NameNotFoundException exception)
		{
			Log.e(TAG, "could not find application package " + getPackageName());
		}

		return versionCode;
	}

	public String getPackageVersionName()
	{
		Log.d(TAG, "getPackageVersionName");

		// Returns the empty string when the package lookup fails.
		String versionName = "";
		try
		{
			PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName;
		}
		catch(PackageManager.NameNotFoundException exception)
		{
			Log.e(TAG, "could not find application package " + getPackageName());
		}

		return versionName;
	}

	public void updateAdvertisingInfo()
	{
		Log.d(TAG, "updateAdvertisingInfo");

		// getAdvertisingIdInfo blocks and must not run on the main thread, so it runs as a
		// background task.
		AsyncTask.execute(new Runnable()
		{
			@Override
				public void run()
				{

					AdvertisingIdClient.Info adInfo = null;
					try {
						adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getActivity());
					} catch (IOException e) {
						Log.d(TAG, "IOException=" + e.toString());
					} catch (IllegalStateException e) {
						Log.d(TAG, "IllegalStateException=" + e.toString());
					} catch (GooglePlayServicesNotAvailableException e) {
						// Google Play services is not available entirely.
						Log.d(TAG, "GooglePlayServicesNotAvailableException=" + e.toString());
					} catch (GooglePlayServicesRepairableException e) {
						Log.d(TAG, "GooglePlayServicesRepairableException=" + e.toString());
					}

					// Any caught exception leaves adInfo null, so the fields keep their old values
					// and the availability flag stays false.
					if (adInfo != null && adInfo.getId() != null)
					{
						advertisingId = adInfo.getId();
						// Stored inverted, so true means the user has not limited ad tracking.
						isAdTrackingEnabled = !adInfo.isLimitAdTrackingEnabled();

						Log.d(TAG, "updateAdvertisingInfo - advertisingId=" + advertisingId + ", isAdTrackingEnabled="+ isAdTrackingEnabled);

						isAdvertisingInfoAvailable = true;
					}
				}
		});
	}

	public boolean getIsAdvertisingInfoAvailable()
	{
		Log.d(TAG, "getIsAdvertisingInfoAvailable - isAdvertisingInfoAvailable="+ Boolean.toString(isAdvertisingInfoAvailable));

		return isAdvertisingInfoAvailable;
	}

	public String getAdvertisingId()
	{
		Log.d(TAG, "getAdvertisingId - advertisingId="+ (advertisingId != null ? advertisingId : "null"));

		// Returns null until a background fetch has succeeded.
		return advertisingId;
	}

	public boolean getIsAdTrackingEnabled()
	{
		Log.d(TAG, "getIsAdTrackingEnabled - isAdTrackingEnabled="+ Boolean.toString(isAdTrackingEnabled));

		return isAdTrackingEnabled;
	}

	public String getManufacturer() {
		Log.d(TAG, "getManufacturer");
		return Build.MANUFACTURER;
	}

	public boolean isPackageInstalled(String packagename)
	{
		Log.d(TAG, "isPackageInstalled: " + packagename);

		PackageManager pm = getActivity().getPackageManager();
		// Returns null when the package is not installed or has no launcher activity.
		Intent launchIntent = pm.getLaunchIntentForPackage(packagename);
		if(launchIntent == null)
		{
			Log.d(TAG, "isPackageInstalled: Intent not found!");
			return false;
		}
		// The package counts as installed if at least one activity resolves the launch intent
		// under default matching.
		List<ResolveInfo> activities = pm.queryIntentActivities(launchIntent, PackageManager.MATCH_DEFAULT_ONLY);
		Log.d(TAG, "isPackageInstalled: Nr of intent activities: " + activities.size());

		if(activities.size() > 0)
		{
			return true;
		}
		return false;
	}

	public void launchOtherApp(String packagename)
	{
		Log.d(TAG, "launchOtherApp: " + packagename);

		PackageManager pm = getActivity().getPackageManager();
		Intent launchIntent = pm.getLaunchIntentForPackage(packagename);
		if(launchIntent == null)
		{
			Log.d(TAG, "launchOtherApp: Intent not found!");
			return;
		}
		getActivity().getBaseContext().startActivity(launchIntent);
	}

}
