package com.pelnenia.listener.response;

import android.app.ProgressDialog;
import android.content.Context;

public abstract class RegisterResponseListener<User> extends GenericVolleyStringResponseListener<User> {
    Context context;
    ProgressDialog loading;

    public RegisterResponseListener(Class<User> typeParameterClass, Context context, ProgressDialog loading) {
        super(typeParameterClass);
        this.loading = loading;
        this.context = context;
    }

    public void callBack(User user) {
        if(loading != null) {
            loading.dismiss();
        }

        if(user == null) {
            onRegisterError(getResponseError());
        }
        else {
            onRegisterSuccessful(user);
        }
    }

    public abstract void onRegisterSuccessful(User user);
    public abstract void onRegisterError(ResponseError responseError);
}
