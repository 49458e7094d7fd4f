/*
 * Result subtype carrying a list of Coverletter entries, null until set; the getter returns the
 * stored reference.
 */
package com.pelnenia.model;

import java.util.List;

public class CoverletterResponse extends Result {


    List<Coverletter> coverletters;

    public List<Coverletter> getCoverletters() {
        return coverletters;
    }

    public void setCoverletters(List<Coverletter> coverletters) {
        this.coverletters = coverletters;
    }

    }
