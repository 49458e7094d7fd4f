/*
 * One job alert: its string id, the active and notifications ints, the offer and unread counts,
 * and the Country, State, Area and Profession it refers to. Only active and notifications have
 * setters; the other values can only be read through getters.
 */
package com.pelnenia.model;

public class Alert {

    String idalert;
    int active;
    int notifications;
    int numoffers;
    int numnotreaded;
    Country country;
    State state;
    Area area;
    Profession profession;

    public String getIdalert() {
        return idalert;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getNotifications() {
        return notifications;
    }

    public void setNotifications(int notifications) {
        this.notifications = notifications;
    }

    public int getNumoffers() {
        return numoffers;
    }

    public int getNumnotreaded() {
        return numnotreaded;
    }

    public Country getCountry() {
        return country;
    }

    public State getState() {
        return state;
    }

    public Area getArea() {
        return area;
    }

    public Profession getProfession() {
        return profession;
    }
}
