package dk.jaltator.hockeysdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import dk.jaltator.player.Plugin;

import java.util.Map;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

import org.json.JSONObject;

public class HockeySDKPlugin extends Plugin {
    private static final String TAG = "dk.jaltator.hockeysdk.HockeySDKPlugin";
    
    // Let Unity know about crashes
    private Boolean didCrashLastSession = false;
    // Member variables used to configure user / report
    private String userContact;
    private String userId;

    /**
     * Check whether we crashed before and if so report it to Hockey.
     * @param context
     */
    private void checkForCrashes(Context context) {

        // Debuggable builds never register, so crash reports come only from non-debuggable builds.
        if (!isDebuggable(context)) {
            String appId = getHockeyAppAppId(context);
            
            if (appId != null) { 
                // The unreplaced placeholder and an empty id both count as not configured. A null
                // id skips registration without logging.
                if (!"__HOCKEYAPP_APP_ID__".equals(appId) && appId.length() > 0)
                {
                	Log.i(TAG, "Registering HockeyApp crash manager for app ID " + appId);
                    // Reached from every onResume, so registration repeats on each resume.
                    CrashManager.register(context, appId, crashListener); 
                }
                else {
                	Log.i(TAG, "Not registering HockeyApp update manager. App ID not replaced or empty - it is set to: " + appId);
                }
            }
        }
        else {
        	Log.d(TAG, "Not registering HockeyApp update manager. isDebuggable: " + isDebuggable(context));
        }
    }
    
    /**
     * Check AndroidManifest.xml for the Hockey App ID.
     * @param context
     * @return The app ID (`null` if not found).
     */
    private String getHockeyAppAppId(Context context) {
        String result = null;
        try {
            // Reads the "HockeyAppAppId" meta-data entry; the result is null when that key, or
            // the manifest's meta-data as a whole, is absent.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null)
                result = applicationInfo.metaData.getString("HockeyAppAppId");
        }
        catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Failed to get HockeyApp App Id. Message: " + e.getMessage() + ", Stack: " + e.getStackTrace());
		}
        
        return result;
    }

    private boolean isDebuggable(Context context) {
        boolean debuggable = false;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
 
            // Tests the FLAG_DEBUGGABLE bit. A failed lookup counts as not debuggable.
            if((applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                debuggable = true;
        }
        catch(PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Unexpected NameNotFoundException: " + e.getMessage());
        }
        
        return debuggable;
    }
    
    /**
     * Callback used to notify us if a crash has occurred.
     */
    private CrashManagerListener crashListener = new CrashManagerListener() {
        @Override
        public boolean shouldAutoUploadCrashes() {
            // Crashes are uploaded without prompting the user.
            return true;
        }
 
        // Let Unity know about the crash
        @Override
        public void onNewCrashesFound() {
            // The flag only ever becomes true; nothing here resets it.
            setCrashesLastSession();
        }
        
        @Override
        public String getUserID() {
        	// Whatever setCrashReportUserID last stored, or null if it was never called.
        	return userId;
        }
        
        @Override
        public String getContact() {
        	return userContact;
        }
    };
    
    private void setCrashesLastSession() {
    	didCrashLastSession = true;
    }
    
    /**
     * Getter for the 'crashed last session' value.
     * @return `true` if a crash has been reported, `false` otherwise.
     */
    public boolean didCrashInLastSession() {
    	return didCrashLastSession;
    }
    
    /**
     * Simple serialization of all the shared preferences.
     * @return A JSON object.
     */
    public String getAttachment() {
    	// "{}" is returned when reading or serializing the preferences fails.
    	String result = "{}";
    	try {
			Context context = getActivity();
			// Only the preferences file named after the package is included.
			SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			Map<String,?> keyValues = prefs.getAll();
            
            result = new JSONObject(keyValues).toString();
        }
        catch (Exception e) {
            Log.e(TAG, "Failed to serialize settings: " + e.toString());
        }
    	
    	return result;
    }

    /**
     * Checks for crashes whenever the activity resumes.
     */
    @Override
    public void onResume()
    {
    	super.onResume();
    	
    	Log.d(TAG, "onResume");
    	
    	// Check for crashing
    	Context context = getActivity();
        checkForCrashes(context);
    }
    
    // Debug usage: Force crashes

    /**
     * Force a crash by dereferencing a null pointer.
     */
    public void forceCrashNullPointer() {
    	// Posted to the UI thread so the exception is uncaught there and crashes the app, not just
    	// the caller.
    	getActivity().runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
			    Integer k = null;
			    byte b = k.byteValue();
    		}
        });
    }

    /**
     * Force a crash by performing a division by zero.
     */
    public void forceCrashRaiseException() {
    	getActivity().runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
			    int i = 10 / 0;
    		}
        });
    }

    /**
     * Force a crash by throwing an exception.
     */
    public void forceCrashThrowException() {
    	getActivity().runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			throw new RuntimeException("This is a crash");
    		}
        });
    }

    /**
     * Set user contact (used by HockeyApp).
     * @param contact The contact (e.g. email).
     */
    public void setCrashReportContact(String contact) {
    	userContact = contact;
    }

    /**
     * Set user ID (used by HockeyApp).
     * @param userId The user ID.
     */
    public void setCrashReportUserID(String userId) {
    	this.userId = userId;
    }
}
