package com.pelnenia.listener.response;

import android.content.Context;

public abstract class AreasResponseListener<User> extends GenericVolleyStringResponseListener<User> {
    Context context;

    public AreasResponseListener(Class<User> typeParameterClass, Context context) {
        super(typeParameterClass);
        this.context = context;
    }

    public void callBack(User user) {

        if(user == null) {
            onAreasError(getResponseError());
        }
        else {
            onAreasSuccessfull(user);
        }
    }

    public abstract void onAreasSuccessfull(User areas);
    public abstract void onAreasError(ResponseError responseError);
}
