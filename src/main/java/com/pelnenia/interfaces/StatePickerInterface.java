/*
 * Callback that receives a selected State; it has the same signature as StateInterface but is a
 * separate type.
 */
package com.pelnenia.interfaces;

import com.pelnenia.model.State;

public interface StatePickerInterface {
    void onStateSelected(State state);
}
