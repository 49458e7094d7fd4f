/*
 * Id-and-name pair, both strings, with getters and setters.
 */
package com.pelnenia.model;

public class EducationLevel {
    String levelId;
    String name;

    /**
     * Leaves both fields null; the two-argument constructor fills them in one step instead.
     */
    public EducationLevel(){

    }

    public EducationLevel(String levelId, String name) {
        this.levelId = levelId;
        this.name = name;
    }

    public String getLevelId() {
        return levelId;
    }

    public String getName() {
        return name;
    }

    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
