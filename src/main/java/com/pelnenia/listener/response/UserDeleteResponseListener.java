package com.pelnenia.listener.response;

import android.app.ProgressDialog;
import android.content.Context;

public abstract class UserDeleteResponseListener<User> extends GenericVolleyStringResponseListener<User> {
    Context context;

    public UserDeleteResponseListener(Class<User> typeParameterClass, Context context, ProgressDialog loading) {
        super(typeParameterClass);
        this.context = context;
    }

    public void callBack(User user) {
        if(user == null) {
            onUserDeleteError(getResponseError());
        }
        else {
            onUserDeleteSuccessfull(user);
        }
    }

    public abstract void onUserDeleteSuccessfull(User user);
    public abstract void onUserDeleteError(ResponseError responseError);
}
