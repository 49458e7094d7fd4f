package com.pelnenia.model;

/**
 * level es el mismo número que el levelId de EducationLevel. actually > 0 es que sigue estudiando.
 */
public class Education {

    String educationId;
    int level;
    String levelname;
    String name;
    String place;
    int startYear;
    int endYear;
    int actually;

    public String getEducationId() {
        return educationId;
    }

    public int getLevel() {
        return level;
    }

    public String getLevelname() {
        return levelname;
    }

    public String getName() {
        return name;
    }

    public String getPlace() {
        return place;
    }

    public int getStartYear() {
        return startYear;
    }

    public int getEndYear() {
        return endYear;
    }

    public int getActually() {
        return actually;
    }
}
