/*
 * Forwards every lifecycle, intent and result callback of the Unity activity to the PluginManager
 * singleton, which hands each one on to the loaded plugins. Each override calls super first, so
 * plugins see the activity after Unity has handled the event. The singleton is fetched on every
 * call rather than held, so whichever instance exists at that moment gets the callback.
 */
package dk.jaltator.player;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity: hands each activity callback on to the plugins through the PluginManager.
 */
public class PlayerActivity extends UnityPlayerActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Plugins get the same saved-state bundle after Unity's restore; Android passes null here
        // on a first start.
        PluginManager.instance().onCreate(savedInstanceState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        PluginManager.instance().onStart();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        PluginManager.instance().onRestart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        PluginManager.instance().onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        PluginManager.instance().onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        PluginManager.instance().onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        PluginManager.instance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        PluginManager.instance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes out with its request code unchanged; the Upsight test shows a plugin
        // ignoring a result whose code is not its own.
        PluginManager.instance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        PluginManager.instance().onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration config)
    {
        super.onConfigurationChanged(config);
        PluginManager.instance().onConfigurationChanged(config);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Called after super, so plugins add their entries to the bundle the activity has already
        // filled.
        PluginManager.instance().onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        PluginManager.instance().onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        PluginManager.instance().onWindowFocusChanged(hasFocus);
    }
}
