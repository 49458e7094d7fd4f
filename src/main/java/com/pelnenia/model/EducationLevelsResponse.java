/*
 * Result subtype exposing a read-only list of EducationLevel entries, null unless populated.
 */
package com.pelnenia.model;

import java.util.List;

public class EducationLevelsResponse extends Result {

    List<EducationLevel> educationlevels;

    public List<EducationLevel> getEducationlevels() {
        return educationlevels;
    }
}
