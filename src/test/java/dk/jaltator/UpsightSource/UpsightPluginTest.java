/*
 * Checks the Upsight plugin. Preloading reports to Unity whether the last init left PlayHaven
 * configured. Showing a placement opens PlayHaven's full-screen activity for a result, and the
 * plugin turns that result into a message named after the placement.
 */
package dk.jaltator.UpsightSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.playhaven.android.view.FullScreen;

import dk.jaltator.player.GameSupport;
import dk.jaltator.player.PlayerActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class UpsightPluginTest
{
    @Test
    public void preloadReportsContentOnlyAfterAWorkingInit() throws Exception
    {
        GameSupport.launch();
        UpsightPlugin plugin = GameSupport.plugin(UpsightPlugin.class);
        plugin.init("token", "secret");
        plugin.preloadPlacement("main_menu");
        // An empty token leaves PlayHaven unconfigured, so the second preload fails even though
        // the first init worked.
        plugin.init("", "secret");
        plugin.preloadPlacement("main_menu");

        List<String> messages = GameSupport.unityMessages();
        assertEquals(2, messages.size());
        // The placement is sent through its default toString, so only the class-name prefix up to
        // the @ can be matched.
        assertTrue(messages.get(0), messages.get(0).startsWith("UpsightAndroidManager.didGetContent: com.playhaven.android.Placement@"));
        assertTrue(messages.get(1), messages.get(1).startsWith("UpsightAndroidManager.didFail: com.playhaven.android.Placement@"));
    }

    @Test
    public void showReportsTheResultOfTheLastPlacement() throws Exception
    {
        PlayerActivity activity = GameSupport.launch().get();
        ShadowActivity shadow = shadowOf(activity);
        UpsightPlugin plugin = GameSupport.plugin(UpsightPlugin.class);

        plugin.showPlacement("level_end");
        // Peeking leaves the intent queued; the get on the next line consumes it, so the later
        // getNextStartedActivity returns the shop intent.
        Intent shown = shadow.peekNextStartedActivityForResult().intent;
        assertEquals(UpsightPlugin.REQUEST_CODE, shadow.getNextStartedActivityForResult().requestCode);
        assertEquals(FullScreen.class.getName(), shown.getComponent().getClassName());
        assertEquals("level_end", shown.getStringExtra(FullScreen.PLACEMENT_TAG));
        shadow.receiveResult(shown, Activity.RESULT_OK, null);

        plugin.showPlacement("shop");
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);

        Intent other = new Intent("other");
        activity.startActivityForResult(other, 5);
        // A result for another request code must produce no message, which the two-entry list
        // below proves.
        shadow.receiveResult(other, Activity.RESULT_OK, null);

        // RESULT_OK maps to didDismissContent and RESULT_CANCELED to didFail, each tagged with the
        // placement shown last.
        assertEquals(Arrays.asList("UpsightAndroidManager.didDismissContent: level_end", "UpsightAndroidManager.didFail: shop"),
                GameSupport.unityMessages());
    }
}
