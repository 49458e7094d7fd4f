/*
 * Read-only Result subtype with application and alert counts, an int verification flag and an
 * email string; without setters, the values come only from the fields.
 */
package com.pelnenia.model;

public class UserStatusResponse extends Result {

    int numapplications;
    int numalerts;
    int isverified;
    String email;

    public int getNumapplications() {
        return numapplications;
    }


    public int getNumalerts() {
        return numalerts;
    }


    public int getIsverified() {
        return isverified;
    }

    public String getEmail() {
        return email;
    }
}
