/*
 * A work-day option with a string id and a name.
 */
package com.pelnenia.model;

public class WorkDay {

    String id;
    String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
