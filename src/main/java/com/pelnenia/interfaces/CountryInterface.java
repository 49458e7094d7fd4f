/*
 * Callback that hands a chosen Country to whichever class implements it.
 */
package com.pelnenia.interfaces;

import com.pelnenia.model.Country;

public interface CountryInterface {
    void onCountrySelected(Country country);
}
