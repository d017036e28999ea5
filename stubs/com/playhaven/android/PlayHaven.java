// Stand-in for the PlayHaven ad SDK, which no registry serves and which is not rebuilt here.
// It keeps the app token and secret; placements load only once both are set.
package com.playhaven.android;

import android.content.Context;

import com.playhaven.android.compat.UnityCompat;

public class PlayHaven
{
    private static String token;
    private static String secret;

    public static void setVendorCompat(Context context, UnityCompat compat)
    {
    }

    public static void configure(Context context, String appToken, String appSecret, String server) throws PlayHavenException
    {
        token = appToken;
        secret = appSecret;
        if (!isConfigured())
            throw new PlayHavenException("App token and secret must not be empty");
    }

    static boolean isConfigured()
    {
        return token != null && token.length() > 0 && secret != null && secret.length() > 0;
    }
}
