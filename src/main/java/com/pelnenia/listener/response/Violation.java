/*
 * One error entry with a code and a message; the code can be set but only the message read back.
 */
package com.pelnenia.listener.response;

public class Violation {
    private String code;
    private String message;

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
