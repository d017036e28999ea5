// Stand-in for the PlayHaven ad SDK, which no registry serves and which is not rebuilt here.
package com.playhaven.android;

public class PlayHavenException extends Exception
{
    public PlayHavenException(String message)
    {
        super(message);
    }
}
