/*
 * Callback with no arguments, fired when the create-alert option is chosen.
 */
package com.pelnenia.interfaces;

public interface CreateAlertInterface {
    void onCreateAlertSelected();
}
