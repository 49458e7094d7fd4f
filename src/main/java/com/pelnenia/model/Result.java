package com.pelnenia.model;

/**
 * Base de todas las respuestas. result es un String para aceptar tanto 0 como "0" en el JSON.
 */
public class Result {

    String result;

    public String getResult() {
        return result;
    }
}
