/*
 * Callback that passes a selected filter's value and code as two separate strings.
 */
package com.pelnenia.interfaces;

public interface FilterInterface {
    void onFilterSelected(String value, String code);
}
