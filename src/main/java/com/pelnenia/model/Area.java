/*
 * An area id together with the list of Profession entries under it.
 */
package com.pelnenia.model;

import java.util.List;

public class Area {

    int idarea;
    List<Profession> professions;

    public int getIdarea() {
        return idarea;
    }

    public List<Profession> getProfessions() {
        return professions;
    }
}
