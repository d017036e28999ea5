/*
 * Bridges PlayHaven placements to Unity by reporting events as UnitySendMessage calls to the
 * UpsightAndroidManager object. init configures the SDK, and preloadPlacement loads content with a
 * listener that reports didGetContent, didFail or didDismissContent. showPlacement opens a
 * full-screen activity for a result, and onActivityResult maps that result back to a message that
 * uses the stored placement name.
 */
package dk.jaltator.UpsightSource;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.playhaven.android.Placement;
import com.playhaven.android.PlacementListener;
import com.playhaven.android.PlayHaven;
import com.playhaven.android.PlayHavenException;
import com.playhaven.android.compat.UnityCompat;
import com.playhaven.android.view.FullScreen;
import com.playhaven.android.view.PlayHavenView;

import dk.jaltator.player.Plugin;

public class UpsightPlugin extends Plugin
{
	public static final String TAG = "dk.jaltator.UpsightSource.UpsightPlugin";

	public static final int REQUEST_CODE = 938468934;

	/**
	 * Only the most recently shown placement is kept, so if two placements are shown before a
	 * result arrives, both results report the later name.
	 */
	private String lastPlacement = "";

	public void init(String app_token, String app_token_secret)
	{
		try
		{
			PlayHaven.setVendorCompat(getActivity().getApplicationContext(), new UnityCompat(""));
			PlayHaven.configure(getActivity().getApplicationContext(), app_token, app_token_secret, null);
		}
		catch (PlayHavenException e)
		{
			// The exception is logged and swallowed, so callers cannot tell that configuration
			// failed.
			Log.e(TAG, "Exception on Init");
			e.printStackTrace();
		}
	}

	public void showPlacement(String placement)
	{
		lastPlacement = placement;

		//launch full-screen placement activity
		getActivity().startActivityForResult(FullScreen.createIntent(getActivity(), placement), REQUEST_CODE);
	}

	public void preloadPlacement(String placementName)
	{
		Placement placement = new Placement(placementName);
		PlacementListener listener = new UpsightPluginListener();
		placement.setListener(listener);
		placement.preload(getActivity().getApplicationContext());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The request code filters out results from activities that were not started by
		// showPlacement.
		if (requestCode == REQUEST_CODE)
		{
			// Any result code other than RESULT_OK, including a cancel, is reported as didFail.
			if (resultCode == Activity.RESULT_OK)
				UnitySendMessage("UpsightAndroidManager", "didDismissContent", lastPlacement);
			else
				UnitySendMessage("UpsightAndroidManager", "didFail", lastPlacement);
		}
	}

	class UpsightPluginListener implements PlacementListener
	{
		@Override
		public void contentLoaded(Placement placement)
		{
			// Messages from the listener carry placement.toString(), not the name that was passed
			// to preloadPlacement.
			UnitySendMessage("UpsightAndroidManager", "didGetContent", placement.toString());
		}

		@Override
		public void contentFailed(Placement placement, PlayHavenException e)
		{
			UnitySendMessage("UpsightAndroidManager", "didFail", placement.toString());
		}

		@Override
		public void contentDismissed(Placement placement, PlayHavenView.DismissType reason, Bundle data)
		{
			 UnitySendMessage("UpsightAndroidManager", "didDismissContent", placement.toString());
		}
	}
}
