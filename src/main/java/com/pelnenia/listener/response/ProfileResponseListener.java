package com.pelnenia.listener.response;

import android.app.ProgressDialog;
import android.content.Context;

public abstract class ProfileResponseListener<User> extends GenericVolleyStringResponseListener<User> {
    Context context;
    ProgressDialog loading;

    public ProfileResponseListener(Class<User> typeParameterClass, Context context, ProgressDialog loading) {
        super(typeParameterClass);
        this.loading = loading;
        this.context = context;
    }

    public void callBack(User user) {
        if(loading != null) {
            loading.dismiss();
        }

        if(user == null) {
            onGetProfileError(getResponseError());
        }
        else {
            onGetProfileSuccessfull(user);
        }
    }

    public abstract void onGetProfileSuccessfull(User user);
    public abstract void onGetProfileError(ResponseError responseError);
}
