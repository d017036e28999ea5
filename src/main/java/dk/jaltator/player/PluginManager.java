/*
 * Loads plugin classes named in the manifest's meta-data and forwards Unity activity lifecycle
 * events to them. One shared instance from instance() holds two maps: Plugin instances built from
 * classes tagged TactilePlayerPlugin, and classes tagged UnityPlayerActivityProxy, which are never
 * instantiated and get their static methods called through reflection. onCreate must run first
 * because it does the loading; events before it reach nobody. Each forwarding method calls the
 * Plugin instances first and the proxy classes second, each group in HashMap order, which is
 * unspecified.
 */
package dk.jaltator.player;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Use the PluginManager to load native code plugins for your app.  Once the plugins are loaded the PluginManager can be used to call 
 * pertinent Activity lifecycle methods on the plugins.
 */
public class PluginManager
{
	private static final String TAG = "dk.jaltator.player.PluginManager";
    /**
     * Plugin instances keyed by fully qualified class name, the meta-data key they were found
     * under.
     */
    private HashMap<String, Plugin> plugins;
    /**
     * Proxy classes keyed by class name; only their static methods are ever called.
     */
    private HashMap<String, Class<?>> prime31Plugins;

    /*===============================
     * Constructors
     *===============================*/
    public PluginManager() 
    {
        plugins = new HashMap<String, Plugin>();
        prime31Plugins = new HashMap<String, Class<?>>();
    }

    /*===============================
     * Private methods
     *===============================*/
    /**
     * Handy method to dynamically invoke methods on prime31 plugin proxies.
     * 
     * @param pluginClass - the plugin to invoke the method on
     * @param methodName - the name of the method to invoke
     * @param args - arg types for the method to invoke
     * @param parameters - params for the method to invoke
     */
    private void InvokePrime31Callback(Class<?> pluginClass, String methodName, Class[] args, Object[] parameters) 
    {
        // The empty catch means a proxy that lacks the callback, or whose callback throws, is
        // skipped without any log.
        try
        {
            // getMethod finds only public methods, inherited ones included, with exactly these
            // parameter types; invoke with a null target works only for static methods.
            Method m = pluginClass.getMethod(methodName, args);
            m.invoke(null, parameters);
        }
        catch (Exception e) 
        {
        }
    }

    /**
     * Loads all plugins that are included as MetaData in the manifest.
     */
    private void LoadPlugins() 
    {
        // For example, meta-data named a.b.MyPlugin with value TactilePlayerPlugin puts
        // a.b.MyPlugin in this list.
        List<String> tactilePlugins = getPluginClasses("TactilePlayerPlugin");

        for (String name : tactilePlugins)
        {
            try 
            {
                // Bundle keys are unique, so a name is already present only when an earlier call
                // loaded it, as on a second onCreate; the existing instance is kept.
                if (plugins.containsKey(name)) 
                {
                    Log.w(TAG, "Tactile Player Plugin named " + name + " included twice - skipping");
                    continue;
                }
                Log.d(TAG, "Loading Tactile Player Plugin class: " + name);
                Class<?> pluginCls = Class.forName(name);

                if (pluginCls != null)
                {
                    // getConstructor needs a public no-argument constructor and throws otherwise,
                    // so that case ends in the catch below.
                    Constructor ctor = pluginCls.getConstructor();

                    if (ctor != null)
                    {
                        Object obj = ctor.newInstance();
                        // A class that constructs but is not a Plugin is dropped and logged as an
                        // error.
                        if (obj instanceof Plugin)
                        {
                            plugins.put(name, (Plugin)obj);
                            Log.i(TAG, "Loaded Tactile Player Plugin: " + name + ".");
                        }
                        else
                            Log.e(TAG, "Failed to load Tactile Player Plugin: " + name + ". Class instance did not inherit from dk.jaltator.player.Plugin!");
                    }
                    else
                        Log.e(TAG, "Failed to load Tactile Player Plugin: " + name + ". Class instance did not have a default constructor!");
                }
                else
                    Log.e(TAG, "Failed to load Tactile Player Plugin: " + name + ". Could get class for plugin name!");
            } 
            catch (Exception e) 
            {
                // A failure for one name is logged and the loop moves on, so one bad entry does
                // not stop the others from loading.
                Log.e(TAG, "Failed to load plugin: " + name + ". Exception: " + e);
            }
        }

        List<String> prime31Plugins = getPluginClasses("UnityPlayerActivityProxy");

        for (String name : prime31Plugins)
        {
            if (this.prime31Plugins.containsKey(name))
            {
                Log.w(TAG, "Prime31 Activiy Proxy Plugin named " + name + " included twice - skipping");
                continue;
            }
            try
            {
                // Only the class is loaded; Class.forName runs its static initializer, but no
                // instance is made.
                Class<?> pluginCls = Class.forName(name);
                this.prime31Plugins.put(name, pluginCls);
                Log.i(TAG, "Loaded Prime31 Activiy Proxy Plugin: " + name + ".");
            }
            catch (java.lang.ClassNotFoundException e)
            {
                Log.e(TAG, "Failed to load Prime31 Activiy Proxy Plugin: " + name + ". Could get class for plugin name!");
            }
        }
    }

    /**
     * Gets the current activity from the Unity player.
     * 
     * @return Unity player's activity.
     */
    private Activity getActivity()
    {
        // Set by the Unity player; getPluginClasses needs it for the package name and package
        // manager, so loading depends on it being set.
        return UnityPlayer.currentActivity;
    }

    /**
     * Takes an arbitrary meta data value and gets a list of classes from the manifest that 
     * have the matching meta data values.
     * 
     * @param metaDataValue - the meta data value to search for
     * @return a List of class names that correspond to the meta data value passed in
     */
    private List<String> getPluginClasses(String metaDataValue)
    {
        List<String> ret = new ArrayList<String>();
        try
        {
            Activity activity = getActivity();
            // GET_META_DATA is needed for metaData to be filled; with no meta-data in the manifest
            // it is null, the loop throws, the error is logged and an empty list is returned.
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);

            Bundle bundle = ai.metaData;
            for (String key : bundle.keySet())
            {
                try
                {
                    Object value = bundle.get(key);

                    // Matching ignores case, so a value of tactileplayerplugin also counts; values
                    // that are not strings, such as numbers or booleans, never match.
                    if (value instanceof String && ((String)value).equalsIgnoreCase(metaDataValue))
                        ret.add(key);
                }
                catch (Exception e)
                {
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "Failed to get plugin classes for meta data value: " + metaDataValue);
        }
        return ret;
    }

    /*===============================
     * Public methods
     *===============================*/
    private static PluginManager _instance;

    /**
     * Creates the shared manager on the first call and returns that same one on every later call.
     */
    public static PluginManager instance()
    {
        if (_instance == null)
            _instance = new PluginManager();
        return _instance;
    }

    public Plugin getPlugin(String pluginName)
    {
        // The key is the fully qualified class name from the manifest; returns null when nothing
        // loaded under it, including before onCreate.
        return plugins.get(pluginName);
    }

    /**
     * Every plugin receives the same Intent, which may be null when the result carries no data.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(TAG, "onActivityResult");
        for (Map.Entry<String, Plugin> entry : plugins.entrySet())
        {
            entry.getValue().onActivityResult(requestCode, resultCode, data);
        }

        for (Map.Entry<String, Class<?>> entry : prime31Plugins.entrySet())
        {
            // The primitive int types make getMethod match a static onActivityResult(int, int,
            // Intent); invoke unboxes the autoboxed Integers.
            InvokePrime31Callback(entry.getValue(), "onActivityResult", new Class[]{ int.class, int.class, Intent.class }, new Object[]{ requestCode, resultCode, data });
        }
    }

    public void onBackPressed()
    {
        Log.d(TAG, "onBackPressed");
        for (Map.Entry<String, Plugin> entry : plugins.entrySet())
        {
            entry.getValue().onBackPressed();
        }

        for (Map.Entry<String, Class<?>> entry : prime31Plugins.entrySet())
        {
            // Empty arrays select the static method with no parameters.
            InvokePrime31Callback(entry.getValue(), "onBackPressed", new Class[]{ }, new Object[]{ });
        }
    }

    public void onConfigurationChanged(Configuration config)
    {
        Log.d(TAG, "onConfigurationChanged");
        for (Map.Entry<String, Plugin> entry : plugins.entrySet())
        {
            entry.getValue().onConfigurationChanged(config);
        }

        for (Map.Entry<String, Class<?>> entry : prime31Plugins.entrySet())
        {
            InvokePrime31Callback(entry.getValue(), "onConfigurationChanged", new Class[]{ Configuration.class }, new Object[]{ config });
        }
    }

    public void onCreate(Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreate");
        // Loading happens before dispatch, so plugins created now also receive this onCreate call.
        LoadPlugins();
        for (Map.Entry<String, Plugin> entry : plugins.entrySet())
        {
            entry.getValue().onCreate(savedInstanceState);
        }

        for (Map.Entry<String, Class<?>> entry : prime31Plugins.entrySet())
        {
            InvokePrime31Callback(entry.getValue(), "onCreate", new Class[]{ Bundle.class }, new Object[]{ savedInstanceState });
        }
    }

    /**
     * Plugins stay in the maps after onDestroy, so a later onCreate keeps and reuses them instead
     * of building new instances.
     */
    public void onDestroy()
    {
        Log.d(TAG, "onDestroy");
        for (Map.Entry<String, Plugin> entry : plugins.entrySet())
        {
            entry.getValue().onDestroy();
        }

        for (Map.Entry<String, Class<?>> entry : prime31Plugins.entrySet())
        {
            InvokePrime31Callback(entry.getValue(), "onDestroy", new Class[]{ }, new Object[]{ });
        }
    }

    /**
     * Protected, so only this package or subclasses can call it; the new intent goes to both
     * plugin groups.
     */
    protected void onNewIntent(Intent intent)
    {
        for (Map.Entry<String, Plugin> entry : plugins.entrySet())
        {
            entry.getValue().onNewIntent(intent);
        }

        for (Map.Entry<String, Class<?>> entry : prime31Plugins.entrySet())
        {
            InvokePrime31Callback(entry.getValue(), "onNewIntent", new Class[]{ Intent.class }, new Object[]{ intent });
        }
    }

    public void onPause()
    {
        Log.d(TAG, "onPause");
        for (Map.Entry<String, Plugin> entry : plugins.entrySet())
        {
            entry.getValue().onPause();
        }

        for (Map.Entry<String, Class<?>> entry : prime31Plugins.entrySet())
        {
            InvokePrime31Callback(entry.getValue(), "onPause", new Class[]{ }, new Object[]{ });
        }
    }

    public void onRestart()
    {
        Log.d(TAG, "onRestart");
        for (Map.Entry<String, Plugin> entry : plugins.entrySet())
        {
            entry.getValue().onRestart();
        }

        for (Map.Entry<String, Class<?>> entry : prime31Plugins.entrySet())
        {
            InvokePrime31Callback(entry.getValue(), "onRestart", new Class[]{ }, new Object[]{ });
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        Log.d(TAG, "onRestoreInstanceState");
        for (Map.Entry<String, Plugin> entry : plugins.entrySet())
        {
            entry.getValue().onRestoreInstanceState(savedInstanceState);
        }

        for (Map.Entry<String, Class<?>> entry : prime31Plugins.entrySet())
        {
            InvokePrime31Callback(entry.getValue(), "onRestoreInstanceState", new Class[]{ Bundle.class }, new Object[]{ savedInstanceState });
        }
    }

    public void onResume()
    {
        Log.d(TAG, "onResume");
        for (Map.Entry<String, Plugin> entry : plugins.entrySet())
        {
            entry.getValue().onResume();
        }

        for (Map.Entry<String, Class<?>> entry : prime31Plugins.entrySet())
        {
            InvokePrime31Callback(entry.getValue(), "onResume", new Class[]{ }, new Object[]{ });
        }
    }

    /**
     * Every plugin writes into the same outState bundle, so keys chosen by different plugins share
     * one namespace.
     */
    public void onSaveInstanceState(Bundle outState)
    {
        Log.d(TAG, "onSaveInstanceState");
        for (Map.Entry<String, Plugin> entry : plugins.entrySet())
        {
            entry.getValue().onSaveInstanceState(outState);
        }

        for (Map.Entry<String, Class<?>> entry : prime31Plugins.entrySet())
        {
            InvokePrime31Callback(entry.getValue(), "onSaveInstanceState", new Class[]{ Bundle.class }, new Object[]{ outState });
        }
    }

    public void onStart()
    {
        Log.d(TAG, "onStart");
        for (Map.Entry<String, Plugin> entry : plugins.entrySet())
        {
            entry.getValue().onStart();
        }

        for (Map.Entry<String, Class<?>> entry : prime31Plugins.entrySet())
        {
            InvokePrime31Callback(entry.getValue(), "onStart", new Class[]{ }, new Object[]{ });
        }
    }

    public void onStop()
    {
        Log.d(TAG, "onStop");
        for (Map.Entry<String, Plugin> entry : plugins.entrySet())
        {
            entry.getValue().onStop();
        }

        for (Map.Entry<String, Class<?>> entry : prime31Plugins.entrySet())
        {
            InvokePrime31Callback(entry.getValue(), "onStop", new Class[]{ }, new Object[]{ });
        }
    }

    /**
     * Only Plugin instances receive this event; proxy classes are not called.
     */
    public void onWindowFocusChanged(boolean hasFocus)
    {
        Log.d(TAG, "onWindowFocusChanged");
        for (Map.Entry<String, Plugin> entry : plugins.entrySet())
        {
            entry.getValue().onWindowFocusChanged(hasFocus);
        }
    }
}
