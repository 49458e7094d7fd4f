/*
 * Result subtype carrying a list of Population entries in the field cities.
 */
package com.pelnenia.model;

import java.util.List;

public class PopulationsResponse extends Result {

    List<Population> cities;


    public List<Population> getCities() {
        return cities;
    }

    public void setCities(List<Population> cities) {
        this.cities = cities;
    }

    }
