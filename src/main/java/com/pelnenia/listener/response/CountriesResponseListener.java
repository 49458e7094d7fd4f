package com.pelnenia.listener.response;

import android.content.Context;

public abstract class CountriesResponseListener<User> extends GenericVolleyStringResponseListener<User> {
    Context context;

    public CountriesResponseListener(Class<User> typeParameterClass, Context context) {
        super(typeParameterClass);
        this.context = context;
    }

    public void callBack(User user) {

        if(user == null) {
            onCountriesError(getResponseError());
        }
        else {
            onCountriesSuccessfull(user);
        }
    }

    public abstract void onCountriesSuccessfull(User countries);
    public abstract void onCountriesError(ResponseError responseError);
}
