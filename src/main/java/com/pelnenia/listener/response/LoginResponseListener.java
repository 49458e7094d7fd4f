/*
 * Routes a parsed login response to subclass hooks. It closes the optional progress dialog first,
 * then sends a null user to onLoginError and any other value to onLoginSuccessful.
 */
package com.pelnenia.listener.response;

import android.app.ProgressDialog;
import android.content.Context;

public abstract class LoginResponseListener<T> extends GenericVolleyStringResponseListener<T> {
    Context context;
    ProgressDialog loading;

    public LoginResponseListener(Class<T> typeParameterClass, Context context, ProgressDialog loading) {
        super(typeParameterClass);
        this.loading = loading;
        this.context = context;
    }

    public void callBack(T user) {
        if(loading != null) {
            loading.dismiss();
        }

        // A null user means the base listener recorded errors or could not build the object, and
        // getResponseError holds the details.
        if(user == null) {
            onLoginError(getResponseError());
        }
        else {
            onLoginSuccessful(user);
        }
    }

    public abstract void onLoginSuccessful(T user);
    public abstract void onLoginError(ResponseError responseError);
}
