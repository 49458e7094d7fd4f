/*
 * Result subtype pairing a list of Candidature entries with a separate total count; the count is
 * stored on its own, so it need not equal the list's size.
 */
package com.pelnenia.model;

import java.util.List;

public class CandidatureResponse extends Result {

    int numtotalapplications;
    List<Candidature> applications;

    public int getNumtotalapplications() {
        return numtotalapplications;
    }

    public void setNumtotalapplications(int _numtotalapplications) {
        numtotalapplications = _numtotalapplications;
    }

    public List<Candidature> getApplications() {
        return applications;
    }

    public void setApplications(List<Candidature> _applications) {
        applications = _applications;
    }
}
