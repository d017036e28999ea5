/*
 * Test helpers shared by the plugin tests: they start PlayerActivity with a freshly loaded plugin
 * set, fetch a plugin by its class, edit the manifest data that the plugins read, and collect the
 * messages sent to Unity.
 */
package dk.jaltator.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game's activity as a new process would, and reads what the plugins sent to Unity.
 */
public final class GameSupport
{
    /** Builds, but does not create, the activity on a fresh PluginManager. */
    public static ActivityController<PlayerActivity> build(Intent intent) throws Exception
    {
        // Clearing the private singleton through reflection makes the next instance() load the
        // plugins again. Without it, meta-data changed since an earlier launch in the same test
        // would be ignored.
        Field instance = PluginManager.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return Robolectric.buildActivity(PlayerActivity.class, intent);
    }

    public static ActivityController<PlayerActivity> launch() throws Exception
    {
        // setup runs create, start, postCreate, resume and visible.
        return build(new Intent(Intent.ACTION_MAIN)).setup();
    }

    public static <T extends Plugin> T plugin(Class<T> type)
    {
        // A plugin of the wrong type fails the cast. A plugin that was not loaded comes back as
        // null, since null passes any cast.
        return type.cast(PluginManager.instance().getPlugin(type.getName()));
    }

    /** The app's manifest entry, meta-data included, as PluginManager and the plugins read it. */
    public static ApplicationInfo applicationInfo()
    {
        Application app = RuntimeEnvironment.getApplication();
        // The internal, mutable copy, so changes made here are seen by the next launch.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
    }

    /** Each message as "object.method: text". */
    public static List<String> unityMessages()
    {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            messages.add(item.msg);
        return messages;
    }
}
