/*
 * A Result carrying a list of Area entries, each with its professions.
 */
package com.pelnenia.model;

import java.util.List;

public class AreaResponse extends Result {

    List<Area> areas;

    public List<Area> getAreas() {
        return areas;
    }
}
