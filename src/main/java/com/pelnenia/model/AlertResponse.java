/*
 * A Result that adds the list of Alert entries.
 */
package com.pelnenia.model;

import java.util.List;

public class AlertResponse extends Result {

    List<Alert> alerts;

    public List<Alert> getAlerts() {
        return alerts;
    }
}
