package com.pelnenia.listener.response;

import android.app.ProgressDialog;
import android.content.Context;

public abstract class LoginResponseListener<User> extends GenericVolleyStringResponseListener<User> {
    Context context;
    ProgressDialog loading;

    public LoginResponseListener(Class<User> typeParameterClass, Context context, ProgressDialog loading) {
        super(typeParameterClass);
        this.loading = loading;
        this.context = context;
    }

    public void callBack(User user) {
        if(loading != null) {
            loading.dismiss();
        }

        if(user == null) {
            onLoginError(getResponseError());
        }
        else {
            onLoginSuccessful(user);
        }
    }

    public abstract void onLoginSuccessful(User user);
    public abstract void onLoginError(ResponseError responseError);
}
