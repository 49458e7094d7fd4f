/*
 * Routes a parsed user status response to one of two abstract hooks. A null result becomes
 * onUserStatusError with the collected ResponseError, and anything else becomes
 * onUserStatusSuccessfull.
 */
package com.pelnenia.listener.response;

import android.content.Context;

public abstract class UserStatusResponseListener<T> extends GenericVolleyStringResponseListener<T> {
    Context context;

    public UserStatusResponseListener(Class<T> typeParameterClass, Context context) {
        super(typeParameterClass);
        this.context = context;
    }

    public void callBack(T response) {

        // A null result means the base listener found errors or produced no object.
        if(response == null) {
            onUserStatusError(getResponseError());
        }
        else {
            onUserStatusSuccessfull(response);
        }
    }

    public abstract void onUserStatusSuccessfull(T response);
    public abstract void onUserStatusError(ResponseError responseError);
}
