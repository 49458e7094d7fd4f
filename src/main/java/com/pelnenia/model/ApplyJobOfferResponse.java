/*
 * Result subtype that adds one field, idanswer, exposed read-only.
 */
package com.pelnenia.model;

public class ApplyJobOfferResponse extends Result {

    String idanswer;

    public String getIdanswer() {
        return idanswer;
    }


}
