/*
 * Callback that receives a selected State from its caller.
 */
package com.pelnenia.interfaces;

import com.pelnenia.model.State;

public interface StateInterface {
    void onStateSelected(State state);
}
