package com.pelnenia.model;

/**
 * Un cambio de estado de la candidatura. date son los segundos desde 1970 en texto.
 */
public class CandidatureHistory {

    int number;
    String date;

    public int getNumber() {
        return number;
    }

    public String getDate() {
        return date;
    }
}
