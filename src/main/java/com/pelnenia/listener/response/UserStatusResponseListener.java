package com.pelnenia.listener.response;

import android.content.Context;

public abstract class UserStatusResponseListener<User> extends GenericVolleyStringResponseListener<User> {
    Context context;

    public UserStatusResponseListener(Class<User> typeParameterClass, Context context) {
        super(typeParameterClass);
        this.context = context;
    }

    public void callBack(User user) {

        if(user == null) {
            onUserStatusError(getResponseError());
        }
        else {
            onUserStatusSuccessfull(user);
        }
    }

    public abstract void onUserStatusSuccessfull(User user);
    public abstract void onUserStatusError(ResponseError responseError);
}
