/*
 * A Result carrying the list of Attachment entries.
 */
package com.pelnenia.model;

import java.util.List;

public class AttachmentResponse extends Result {

    List<Attachment> attachments;

    public List<Attachment> getAttachments() {
        return attachments;
    }
}
