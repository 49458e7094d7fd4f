/*
 * Plain data holder for one application entry: the offer it targets, folder name, date and state,
 * counters for changes, registrations and messages, highlight and premium flags, and a list of
 * history entries. Every field has a getter and setter that store and return it unchanged.
 */
package com.pelnenia.model;

import java.util.List;

public class Candidature {

    String id;
    JobOffer joboffer;
    String foldername;
    /**
     * Kept as a string exactly as given; unlike JobOffer.getDate, nothing formats it on read.
     */
    String date;
    String state;
    int numchanges;
    /**
     * These flags are ints, not booleans, so isHighlighted and canBeHighlighted return the raw
     * number and callers must compare it themselves.
     */
    int ishighlighted;
    int canbehighlighted;
    int ispremium;
    int numregistered;
    int nummessages;
    /**
     * Null until setHistory runs; getHistory hands back the same list reference, so changes made
     * through it show up in this object.
     */
    List<CandidatureHistory> history;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public JobOffer getJobOffer() {
        return joboffer;
    }

    public void setJobOffer(JobOffer _joboffer) {
        joboffer = _joboffer;
    }

    public String getFoldername() {
        return foldername;
    }

    public void setFoldername(String _foldername) {
        foldername = _foldername;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getState() {
        return state;
    }

    public void setState(String _state) {
        state = _state;
    }

    public int getNumChanges() {
        return numchanges;
    }

    public void setNumChanges(int _numchanges) {
        numchanges = _numchanges;
    }

    public int isHighlighted() {
        return ishighlighted;
    }

    public void setHighlighted(int _ishighlighted) {
        ishighlighted = _ishighlighted;
    }

    public int canBeHighlighted() {
        return canbehighlighted;
    }

    public void setCanBeHighlighted(int _canbehighlighted) {
        canbehighlighted = _canbehighlighted;
    }

    public int getIspremium() {
        return ispremium;
    }

    public void setIspremium(int _ispremium) {
        ispremium = _ispremium;
    }

    public int getNumregistered() {
        return numregistered;
    }

    public void setNumregistered(int _numregistered) {
        numregistered = _numregistered;
    }

    public int getNummessages() {
        return nummessages;
    }

    public void setNummessages(int nummessages) {
        this.nummessages = nummessages;
    }

    public List<CandidatureHistory> getHistory() {
        return history;
    }

    public void setHistory(List<CandidatureHistory> _history) {
        history = _history;
    }

}
