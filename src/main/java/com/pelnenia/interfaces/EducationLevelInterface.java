/*
 * Callback that receives the EducationLevel the user has selected.
 */
package com.pelnenia.interfaces;

import com.pelnenia.model.EducationLevel;

public interface EducationLevelInterface {
    void onEducationLevelSelected(EducationLevel educationLevel);
}
