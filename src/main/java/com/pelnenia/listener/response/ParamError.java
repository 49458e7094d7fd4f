/*
 * Holds the errors reported for one request parameter as a name plus a list of Violation entries,
 * and can join their messages into one string.
 */
package com.pelnenia.listener.response;

import java.util.ArrayList;

public class ParamError {
    private String paramName;
    private ArrayList<Violation> violations;

    public ParamError(String paramName) {
        this.paramName = paramName;
        this.violations = new ArrayList<>();
    }

    public ParamError(String paramName, ArrayList<Violation> violations) {
        this.paramName = paramName;
        this.violations = violations;
    }

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    /**
     * Returns the stored list itself, so changes made by the caller affect this error.
     */
    public ArrayList<Violation> getMessages() {
        return violations;
    }

    public void setMessages(ArrayList<Violation> violations) {
        this.violations = violations;
    }

    /**
     * Joins the messages in list order with the separator between them, and an empty list gives
     * "". For example, "a" and "b" with ", " give "a, b".
     */
    public String getAllMessagesInString(String separator) {
        String messages = "";
        for (Violation message : this.violations) {
            if (messages.equals("")) {
                messages = message.getMessage();
            }
            else {
                messages += separator + message.getMessage();
            }
        }

        return messages;
    }

    /**
     * Used when a response body cannot be parsed into the expected type. The name "global" lets
     * callers find this entry with ResponseError.getParamError.
     */
    public static ParamError createUnexpectedError() {
        Violation violation = new Violation();
        violation.setCode("0");
        violation.setMessage("Error inesperado");
        ArrayList<Violation> initArray = new ArrayList<Violation>();
        initArray.add(violation);

        return new ParamError("global", initArray);
    }
}
