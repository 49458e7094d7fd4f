/*
 * A Result carrying the country list; CountryUtils parses it with Gson from the cached countries
 * preference.
 */
package com.pelnenia.model;

import java.util.List;

public class CountryResponse extends Result {

    List<Country> countries;

    public List<Country> getCountries() {
        return countries;
    }
}
