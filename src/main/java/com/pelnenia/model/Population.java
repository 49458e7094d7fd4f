package com.pelnenia.model;

import java.io.Serializable;

/**
 * Viaja en un Intent (extra "cities"), por eso es Serializable. idCity "-1" marca las filas de
 * letra índice.
 */
public class Population implements Serializable {

    String idCity;
    String nameCity;

    public Population(String idCity, String nameCity) {
        this.idCity = idCity;
        this.nameCity = nameCity;
    }

    public String getIdCity() {
        return idCity;
    }

    public String getNameCity() {
        return nameCity;
    }
}
