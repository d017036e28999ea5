/*
 * Base type that the PluginManager holds: subclasses override only the callbacks they need, reach
 * the current activity through Unity's static field, and report back to game scripts by object and
 * method name through UnitySendMessage.
 */
package dk.jaltator.player;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Base class of every plugin that the PluginManager loads. The callbacks are empty; plugins
 * override the ones they need.
 */
public class Plugin
{
    public Plugin()
    {
    }

    protected Activity getActivity()
    {
        return UnityPlayer.currentActivity;
    }

    /**
     * The tests read each call made here back as a line of the form object.method: text.
     */
    protected void UnitySendMessage(String gameObject, String method, String message)
    {
        UnityPlayer.UnitySendMessage(gameObject, method, message);
    }

    public void onCreate(Bundle savedInstanceState) {}
    public void onStart() {}
    public void onRestart() {}
    public void onResume() {}
    public void onPause() {}
    public void onStop() {}
    public void onDestroy() {}
    public void onNewIntent(Intent intent) {}
    /**
     * Protected, unlike its siblings, so only subclasses and classes in this package, such as
     * PluginManager, can call it.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {}
    public void onBackPressed() {}
    public void onConfigurationChanged(Configuration config) {}
    public void onSaveInstanceState(Bundle outState) {}
    public void onRestoreInstanceState(Bundle savedInstanceState) {}
    public void onWindowFocusChanged(boolean hasFocus) {}
}
