/*
 * Routes a parsed registration response to subclass hooks. It closes the optional progress dialog
 * first, then sends a null user to onRegisterError and any other value to onRegisterSuccessful.
 */
package com.pelnenia.listener.response;

import android.app.ProgressDialog;
import android.content.Context;

public abstract class RegisterResponseListener<T> extends GenericVolleyStringResponseListener<T> {
    Context context;
    ProgressDialog loading;

    public RegisterResponseListener(Class<T> typeParameterClass, Context context, ProgressDialog loading) {
        super(typeParameterClass);
        this.loading = loading;
        this.context = context;
    }

    public void callBack(T user) {
        if(loading != null) {
            loading.dismiss();
        }

        // A null user means the server reported errors or the body could not be turned into T.
        if(user == null) {
            onRegisterError(getResponseError());
        }
        else {
            onRegisterSuccessful(user);
        }
    }

    public abstract void onRegisterSuccessful(T user);
    public abstract void onRegisterError(ResponseError responseError);
}
