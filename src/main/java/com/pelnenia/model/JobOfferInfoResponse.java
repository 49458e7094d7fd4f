/*
 * Result subtype wrapping a single JobOffer with a getter and setter.
 */
package com.pelnenia.model;

public class JobOfferInfoResponse extends Result {

    JobOffer joboffer;

    public JobOffer getJobOffer() {
        return joboffer;
    }

    public void setJobOffer(JobOffer _joboffer) {
        joboffer = _joboffer;
    }

}
