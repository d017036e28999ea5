// Stand-in for the PlayHaven ad SDK, which no registry serves and which is not rebuilt here.
package com.playhaven.android;

import android.os.Bundle;

import com.playhaven.android.view.PlayHavenView;

public interface PlacementListener
{
    void contentLoaded(Placement placement);

    void contentFailed(Placement placement, PlayHavenException e);

    void contentDismissed(Placement placement, PlayHavenView.DismissType dismissType, Bundle data);
}
