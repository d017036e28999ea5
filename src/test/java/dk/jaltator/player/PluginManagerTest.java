/*
 * Checks how PluginManager builds its plugin list from the manifest meta-data. The shipped plugins
 * are loaded, and bad entries are skipped without stopping the rest. A class registered as a proxy
 * receives the activity callbacks as static calls.
 */
package dk.jaltator.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest
{
    /** A proxy plugin: never instantiated, its static callbacks are called. */
    public static class Proxy
    {
        /**
         * Static, so it outlives each test; the proxy test clears it first.
         */
        static final List<String> calls = new ArrayList<String>();

        public static void onCreate(Bundle savedInstanceState) { calls.add("onCreate"); }
        public static void onResume() { calls.add("onResume"); }
        public static void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("onActivityResult " + requestCode + " " + resultCode); }
        public static void onPause() { calls.add("onPause"); }
        public static void onDestroy() { calls.add("onDestroy"); }
    }

    @Test
    public void loadsThePluginsOfTheManifest() throws Exception
    {
        GameSupport.launch();

        for (String name : Arrays.asList("dk.jaltator.activity.ActivityPlugin", "dk.jaltator.hockeysdk.HockeySDKPlugin",
                "dk.jaltator.notifications.AndroidNotificationsPlugin", "dk.jaltator.UpsightSource.UpsightPlugin",
                "dk.jaltator.uservoice.UserVoicePlugin"))
            assertNotNull(name, PluginManager.instance().getPlugin(name));
    }

    @Test
    public void skipsMissingClassesAndClassesThatAreNoPlugin() throws Exception
    {
        // One entry names no class and the other names a class that is not a Plugin. Both must be
        // skipped while the real plugins still load.
        GameSupport.applicationInfo().metaData.putString("dk.jaltator.NoSuchPlugin", "TactilePlayerPlugin");
        GameSupport.applicationInfo().metaData.putString("java.lang.Object", "tactileplayerplugin");
        GameSupport.launch();

        assertNull(PluginManager.instance().getPlugin("dk.jaltator.NoSuchPlugin"));
        assertNull(PluginManager.instance().getPlugin("java.lang.Object"));
        assertNotNull(PluginManager.instance().getPlugin("dk.jaltator.activity.ActivityPlugin"));
    }

    @Test
    public void handsCallbacksOnToProxies() throws Exception
    {
        Proxy.calls.clear();
        // Added before launch so that the freshly reset manager sees it.
        GameSupport.applicationInfo().metaData.putString(Proxy.class.getName(), "UnityPlayerActivityProxy");
        ActivityController<PlayerActivity> game = GameSupport.launch();
        // Called directly on the activity, which forwards it; RESULT_OK is -1, hence the -1 in the
        // expected text.
        game.get().onActivityResult(7, Activity.RESULT_OK, null);
        game.pause().stop().destroy();

        // Stop and the other callbacks that Proxy does not declare leave no entry. Each declared
        // callback is called once, in lifecycle order.
        assertEquals(Arrays.asList("onCreate", "onResume", "onActivityResult 7 -1", "onPause", "onDestroy"), Proxy.calls);
    }
}
