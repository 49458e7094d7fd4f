package com.pelnenia.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Solo se guarda en local: las ofertas vistas por el usuario ("uservisitedoffers").
 */
public class JobOfferResponse extends Result {

    List<JobOffer> joboffers = new ArrayList<>();

    public List<JobOffer> getJobOffers() {
        return joboffers;
    }
}
