/*
 * One attachment: an int id and a name, both read-only.
 */
package com.pelnenia.model;

public class Attachment {

    int idAttachment;
    String name;

    public int getIdAttachment() {
        return idAttachment;
    }

    public String getName() {
        return name;
    }
}
