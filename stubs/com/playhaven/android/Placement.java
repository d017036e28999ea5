// Stand-in for the PlayHaven ad SDK, which no registry serves and which is not rebuilt here.
// Preloading reports loaded content when PlayHaven is configured, and a failure otherwise.
package com.playhaven.android;

import android.content.Context;

public class Placement
{
    private final String placementTag;
    private PlacementListener listener;

    public Placement(String placementTag)
    {
        this.placementTag = placementTag;
    }

    public void setListener(PlacementListener listener)
    {
        this.listener = listener;
    }

    public void preload(Context context)
    {
        if (PlayHaven.isConfigured())
            listener.contentLoaded(this);
        else
            listener.contentFailed(this, new PlayHavenException("PlayHaven is not configured; cannot load " + placementTag));
    }
}
