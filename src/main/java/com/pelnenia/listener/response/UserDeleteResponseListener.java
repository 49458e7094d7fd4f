/*
 * Routes the parsed reply to a user delete request to one of two abstract hooks. A null result
 * goes to onUserDeleteError with the stored ResponseError, and anything else goes to
 * onUserDeleteSuccessfull.
 */
package com.pelnenia.listener.response;

import android.app.ProgressDialog;
import android.content.Context;

public abstract class UserDeleteResponseListener<T> extends GenericVolleyStringResponseListener<T> {
    Context context;

    public UserDeleteResponseListener(Class<T> typeParameterClass, Context context, ProgressDialog loading) {
        super(typeParameterClass);
        this.context = context;
    }

    public void callBack(T response) {
        // No dialog is closed here before either hook runs.
        if(response == null) {
            onUserDeleteError(getResponseError());
        }
        else {
            onUserDeleteSuccessfull(response);
        }
    }

    public abstract void onUserDeleteSuccessfull(T response);
    public abstract void onUserDeleteError(ResponseError responseError);
}
