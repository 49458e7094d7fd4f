/*
 * A cover letter with its string id, its name and its text content, all read-only.
 */
package com.pelnenia.model;

public class Coverletter {

    String idCoverletter;
    String name;
    String content;

    public String getIdCoverletter() {
        return idCoverletter;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }
}
