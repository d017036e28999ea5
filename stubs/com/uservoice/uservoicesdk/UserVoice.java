// Stand-in for the UserVoice SDK, which no registry serves: its screens talk to a UserVoice site
// that can't be reached here, so it is not rebuilt.
// Each launch starts an intent whose action names the screen and whose extras carry what that
// screen would send: the site, the custom fields and the attachments of the kept config.
package com.uservoice.uservoicesdk;

import android.content.Context;
import android.content.Intent;

public class UserVoice
{
    public static final String EXTRA_SITE = "site";
    public static final String EXTRA_CUSTOM_FIELDS = "customFields";
    public static final String EXTRA_ATTACHMENTS = "attachments";

    private static Config config;

    public static void init(Config newConfig, Context context)
    {
        config = newConfig;
    }

    public static void launchContactUs(Context context)
    {
        launch(context, "CONTACT_US");
    }

    public static void launchForum(Context context)
    {
        launch(context, "FORUM");
    }

    public static void launchPostIdea(Context context)
    {
        launch(context, "POST_IDEA");
    }

    public static void launchUserVoice(Context context)
    {
        launch(context, "PORTAL");
    }

    private static void launch(Context context, String screen)
    {
        // The real SDK opens its own screens; this implicit intent throws unless some activity
        // declares the action.
        context.startActivity(new Intent("com.uservoice.uservoicesdk." + screen)
            .putExtra(EXTRA_SITE, config.site)
            .putExtra(EXTRA_CUSTOM_FIELDS, config.customFields)
            .putExtra(EXTRA_ATTACHMENTS, config.attachments));
    }
}
