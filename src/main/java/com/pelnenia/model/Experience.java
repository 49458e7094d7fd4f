/*
 * One work experience: a string id, the job, the company, and start and end dates split into
 * separate month and year ints, all read-only. Comparing two dates means comparing the year first,
 * then the month.
 */
package com.pelnenia.model;

/**
 * Meses de 1 a 12. actually > 0 es el trabajo actual.
 */
public class Experience {

    String experienceId;
    String job;
    String company;
    int startMonth;
    int startYear;
    int endMonth;
    int endYear;
    int actually;

    public String getExperienceId() {
        return experienceId;
    }

    public String getJob() {
        return job;
    }

    public String getCompany() {
        return company;
    }

    public int getStartMonth() {
        return startMonth;
    }

    public int getStartYear() {
        return startYear;
    }

    public int getEndMonth() {
        return endMonth;
    }

    public int getEndYear() {
        return endYear;
    }

    public int getActually() {
        return actually;
    }
}
