/*
 * Result subtype carrying one int status with a getter and setter.
 */
package com.pelnenia.model;

public class UserIsVerifiedResponse extends Result {

    int status;

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus(){
        return status;
    }
}
