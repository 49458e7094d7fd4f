/*
 * A Result with the joboffers list plus numtotaljoboffers, a total stored apart from the list's
 * size.
 */
package com.pelnenia.model;

import java.util.List;

public class SearchJobOfferResponse extends Result {

    int numtotaljoboffers;
    List<JobOffer> joboffers;

    public int getNumtotaljoboffers() {
        return numtotaljoboffers;
    }

    public List<JobOffer> getJoboffers() {
        return joboffers;
    }
}
