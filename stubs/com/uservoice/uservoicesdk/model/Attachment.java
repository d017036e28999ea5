// Stand-in for the UserVoice SDK, which no registry serves: its screens talk to a UserVoice site
// that can't be reached here, so it is not rebuilt.
package com.uservoice.uservoicesdk.model;

import java.io.Serializable;

public class Attachment implements Serializable
{
    public final String fileName;
    public final String contentType;
    public final String data;

    public Attachment(String fileName, String contentType, String data)
    {
        this.fileName = fileName;
        this.contentType = contentType;
        this.data = data;
    }
}
