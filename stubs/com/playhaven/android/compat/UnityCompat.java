// Stand-in for the PlayHaven ad SDK, which no registry serves and which is not rebuilt here.
package com.playhaven.android.compat;

public class UnityCompat
{
    public UnityCompat(String version)
    {
    }
}
