/*
 * Id-and-name pair built only through its two-argument constructor, which overwrites the field
 * initializers at once; the setters allow later changes.
 */
package com.pelnenia.model;

public class State {
    int idstate=0;
    String namestate="";

    public State(int idstate, String namestate) {
        this.idstate = idstate;
        this.namestate = namestate;
    }

    public String getNamestate() {
        return namestate;
    }

    public void setNamestate(String namestate) {
        this.namestate = namestate;
    }

    public int getIdstate() {
        return idstate;
    }

    public void setIdstate(int idstate) {
        this.idstate = idstate;
    }
}
