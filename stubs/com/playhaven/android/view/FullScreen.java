// Stand-in for the PlayHaven ad SDK, which no registry serves and which is not rebuilt here.
// The screen that would show a placement; its intent carries the placement's tag.
package com.playhaven.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class FullScreen extends Activity
{
    public static final String PLACEMENT_TAG = "placementTag";

    public static Intent createIntent(Context context, String placementTag)
    {
        return new Intent(context, FullScreen.class).putExtra(PLACEMENT_TAG, placementTag);
    }
}
