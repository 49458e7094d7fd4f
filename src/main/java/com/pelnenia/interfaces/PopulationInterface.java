/*
 * Callback that receives the Population chosen by the user.
 */
package com.pelnenia.interfaces;

import com.pelnenia.model.Population;

public interface PopulationInterface {
    void onPopulationsSelected(Population population);
}
