/*
 * Bridges calls from the host plugin layer to the UserVoice SDK. init stores the site and sets up
 * the SDK with no custom fields. Each show method parses a flat JSON object into string fields,
 * sets up the SDK again with them, then opens one screen. Every setup also attaches the app's
 * shared preferences as a base64-encoded JSON file. Show calls reuse the site stored by the latest
 * init call.
 */
package dk.jaltator.uservoice;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.model.Attachment;

import dk.jaltator.player.Plugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserVoicePlugin extends Plugin
{
	public static final String TAG = "dk.jaltator.uservoice.UserVoicePlugin";

	private String site;
	
	
	private void initWithParameters(HashMap<String, String> parameters)
	{
		Config config = new Config(site);
		if (parameters != null)
		{
			// Null parameters, as passed by init, leave custom fields unset.
			config.setCustomFields(parameters);
		}		
		
		try
		{			
			// Reads the preferences file named after the package; any failure here only drops the
			// attachment, and the SDK is still set up.
			SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
			Map<String, ?> prefsMap = prefs.getAll();
		
			JSONObject prefsJSON = new JSONObject(prefsMap);
			
			config.addAttachment(new Attachment("settings.json", "application/json", Base64.encodeToString(prefsJSON.toString().getBytes(), Base64.DEFAULT)));
		}
		catch (Exception e)
		{
			Log.e(TAG, "Failed to serialize settings: " + e.toString());
		}
		
		UserVoice.init(config, getActivity());
	}
	
	
	/**
	 * On a parse error, logs and returns the pairs read so far, which may be none; getString turns
	 * other values into text, so {"level":3} gives level -> "3".
	 */
	private HashMap<String, String> parametersFromJson(String json)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		
		try
		{
			JSONObject jobj = new JSONObject(json);
			
			Iterator<String> iter = jobj.keys();
			while (iter.hasNext())
			{
			    String key = iter.next();
	
			    map.put(key, jobj.getString(key));
			}
		}
		catch (JSONException e)
		{
			Log.e(TAG, "Failed to parse parameters: " + e.toString());
		}		
		
		return map;
	}

	
	public void init(String uservoiceSite)
	{
		site = uservoiceSite;
		initWithParameters(null);
	}	

	public void showContactUsFormWithParameters(String parametersJSON)
	{
		HashMap<String, String> parameters = parametersFromJson(parametersJSON);
		
		initWithParameters(parameters);
	
		// The launch comes after setup so the new custom fields are in place.
		UserVoice.launchContactUs(getActivity());
	}

	public void showForumWithParameters(String parametersJSON)
	{
		HashMap<String, String> parameters = parametersFromJson(parametersJSON);
		
		initWithParameters(parameters);
	
		UserVoice.launchForum(getActivity());
	}

	public void showNewIdeaFormWithParameters(String parametersJSON)
	{
		HashMap<String, String> parameters = parametersFromJson(parametersJSON);
		
		initWithParameters(parameters);
	
		UserVoice.launchPostIdea(getActivity());
	}

	public void showPortalWithParameters(String parametersJSON)
	{
		HashMap<String, String> parameters = parametersFromJson(parametersJSON);
		
		initWithParameters(parameters);
	
		UserVoice.launchUserVoice(getActivity());
	}
}
