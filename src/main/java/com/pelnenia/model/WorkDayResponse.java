/*
 * A Result carrying the list of WorkDay options.
 */
package com.pelnenia.model;

import java.util.List;

public class WorkDayResponse extends Result {

    List<WorkDay> workdays;

    public List<WorkDay> getWorkdays() {
        return workdays;
    }
}
