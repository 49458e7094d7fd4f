/*
 * A country id and name plus its State list, which CountryUtils.getStateCountry searches. The
 * no-argument constructor leaves every field at its default, so states is null until filled. The
 * two-argument constructor sets only the id and the name.
 */
package com.pelnenia.model;

import java.util.List;

public class Country {

    int idcountry;
    String namecountry;
    List<State> states;

    public Country() {
    }

    public Country(int idcountry, String namecountry) {
        this.idcountry = idcountry;
        this.namecountry = namecountry;
    }

    public int getIdcountry() {
        return idcountry;
    }

    public void setIdcountry(int idcountry) {
        this.idcountry = idcountry;
    }

    public String getNamecountry() {
        return namecountry;
    }

    public void setNamecountry(String namecountry) {
        this.namecountry = namecountry;
    }

    public List<State> getStates() {
        return states;
    }
}
