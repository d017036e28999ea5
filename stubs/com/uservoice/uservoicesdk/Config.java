// Stand-in for the UserVoice SDK, which no registry serves: its screens talk to a UserVoice site
// that can't be reached here, so it is not rebuilt.
package com.uservoice.uservoicesdk;

import com.uservoice.uservoicesdk.model.Attachment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Config
{
    final String site;
    final HashMap<String, String> customFields = new HashMap<String, String>();
    final ArrayList<Attachment> attachments = new ArrayList<Attachment>();

    public Config(String site)
    {
        this.site = site;
    }

    public void setCustomFields(Map<String, String> fields)
    {
        customFields.clear();
        customFields.putAll(fields);
    }

    public void addAttachment(Attachment attachment)
    {
        attachments.add(attachment);
    }
}
