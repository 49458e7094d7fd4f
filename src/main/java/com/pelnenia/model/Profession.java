/*
 * Pairs an int id with a name that starts as an empty string, so getNameprofession returns it
 * rather than null until set.
 */
package com.pelnenia.model;

public class Profession {
    int idprofession;
    String nameprofession="";

    public int getIdprofession() {
        return idprofession;
    }

    public void setIdprofession(int idprofession) {
        this.idprofession = idprofession;
    }

    public String getNameprofession() {
        return nameprofession;
    }

    public void setNameprofession(String nameprofession) {
        this.nameprofession = nameprofession;
    }
}
