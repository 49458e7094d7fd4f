/*
 * Collects the per-parameter errors parsed from a server response. An empty list means the
 * response carried no errors, which is what lets the base listener go on to parse the real
 * payload.
 */
package com.pelnenia.listener.response;

import java.util.ArrayList;

public class ResponseError {

    private ArrayList<ParamError> errors;

    public ResponseError () {
        this.errors = new ArrayList<ParamError>();
    }

    public ResponseError(ArrayList<ParamError> errors) {
        this.errors = errors;
    }

    public ArrayList<ParamError> getErrors() {
        return errors;
    }

    public void setErrors(ArrayList<ParamError> errors) {
        this.errors = errors;
    }

    /**
     * Returns the first entry with a matching name, or null when none matches.
     */
    public ParamError getParamError(String paramName) {
        for (ParamError element : this.errors) {
            if (element.getParamName().equals(paramName)) {
                return element;
            }
        }

        return null;
    }

    /**
     * If several entries share the name, the last one wins, because each match overwrites the
     * result. No match gives "", and messages are joined with CRLF.
     */
    public String getParamNameErrors(String field) {
        String paramErrors = "";

        for (ParamError element : this.errors) {
            if (element.getParamName().equals(field)) {
                paramErrors = element.getAllMessagesInString("\r\n");
            }
        }

        return paramErrors;
    }

    /**
     * Names come out in list order, and duplicates are kept.
     */
    public ArrayList<String> getParamNames() {
        ArrayList<String> paramNames = new ArrayList<String>();

        for (ParamError element : this.errors) {
            paramNames.add(element.getParamName());
        }

        return paramNames;
    }
}
