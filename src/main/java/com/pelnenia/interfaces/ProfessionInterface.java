/*
 * Callback that receives the Profession chosen by the user.
 */
package com.pelnenia.interfaces;

import com.pelnenia.model.Profession;

public interface ProfessionInterface {
    void onProfessionSelected(Profession profession);
}
