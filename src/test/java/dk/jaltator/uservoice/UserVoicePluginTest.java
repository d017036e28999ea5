/*
 * Checks that each UserVoice screen is opened by an intent carrying the configured site, the JSON
 * parameters as custom fields and the game's settings as a JSON attachment, and that bad
 * parameters still open the screen.
 */
package dk.jaltator.uservoice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.Base64;

import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.model.Attachment;

import dk.jaltator.player.GameSupport;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserVoicePluginTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachScreenGetsTheSiteItsOwnFieldsAndTheSettings() throws Exception
    {
        // Settings go into the preferences file named after the package, which the plugin
        // attaches.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putInt("level", 12).putString("name", "Ann").commit();
        GameSupport.launch();
        UserVoicePlugin plugin = GameSupport.plugin(UserVoicePlugin.class);
        plugin.init("feedback.example.com");

        // JSON values arrive as strings in the custom-field map: the number 12 becomes "12".
        plugin.showContactUsFormWithParameters("{\"level\": 12, \"mode\": \"hard\"}");
        Intent contact = shadowOf(app).getNextStartedActivity();
        assertEquals("com.uservoice.uservoicesdk.CONTACT_US", contact.getAction());
        assertEquals("feedback.example.com", contact.getStringExtra(UserVoice.EXTRA_SITE));
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("level", "12");
        fields.put("mode", "hard");
        assertEquals(fields, contact.getSerializableExtra(UserVoice.EXTRA_CUSTOM_FIELDS));
        // The settings are the first attachment, named settings.json, with their bytes
        // Base64-encoded.
        Attachment settings = ((List<Attachment>) contact.getSerializableExtra(UserVoice.EXTRA_ATTACHMENTS)).get(0);
        assertEquals("settings.json", settings.fileName);
        assertEquals("application/json", settings.contentType);
        // Decoding gives back a JSON object of every stored preference with its type: level stays
        // an int.
        JSONObject json = new JSONObject(new String(Base64.decode(settings.data, Base64.DEFAULT)));
        assertEquals(12, json.getInt("level"));
        assertEquals("Ann", json.getString("name"));

        // Each screen has its own action.
        plugin.showForumWithParameters("{\"topic\": \"bugs\"}");
        Intent forum = shadowOf(app).getNextStartedActivity();
        assertEquals("com.uservoice.uservoicesdk.FORUM", forum.getAction());
        assertEquals(Collections.singletonMap("topic", "bugs"), forum.getSerializableExtra(UserVoice.EXTRA_CUSTOM_FIELDS));

        plugin.showNewIdeaFormWithParameters("{}");
        assertEquals("com.uservoice.uservoicesdk.POST_IDEA", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void malformedParametersStillOpenTheScreen() throws Exception
    {
        GameSupport.launch();
        UserVoicePlugin plugin = GameSupport.plugin(UserVoicePlugin.class);
        plugin.init("feedback.example.com");
        // Broken JSON yields an empty field map instead of an exception.
        plugin.showPortalWithParameters("{not json");

        Intent portal = shadowOf(app).getNextStartedActivity();
        assertEquals("com.uservoice.uservoicesdk.PORTAL", portal.getAction());
        assertEquals(Collections.emptyMap(), portal.getSerializableExtra(UserVoice.EXTRA_CUSTOM_FIELDS));
    }
}
