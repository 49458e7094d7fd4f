/*
 * Base for entity actualizers, built as a template. process starts a run through initProcess, and
 * inProcess lets a subclass stop the run by returning false from inProcessIsValid, which first
 * calls finishProcess.
 */
package com.pelnenia.actualizer;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnenia.Trabajosandroid;

abstract public class EntityActualizer {

    Context context = Trabajosandroid.getAppContext();
    SharedPreferences prefs;

    public void process(Integer userid){
        initProcess();
    }

    protected void initProcess() {
    }

    protected void finishProcess() {
    }

    protected boolean inProcessIsValid() { return true; }

    protected boolean inProcess() {
        if (!inProcessIsValid()) {
            finishProcess();
            return false;
        }
        return true;
    }
}
