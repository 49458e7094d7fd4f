package com.pelnenia.listener.response;

import android.app.ProgressDialog;
import android.content.Context;

public abstract class SearchJobOffersResponseListener<User> extends GenericVolleyStringResponseListener<User> {
    Context context;
    ProgressDialog loading;

    public SearchJobOffersResponseListener(Class<User> typeParameterClass, Context context, ProgressDialog loading) {
        super(typeParameterClass);
        this.loading = loading;
        this.context = context;
    }

    public void callBack(User user) {
        if(loading != null) {
            loading.dismiss();
        }

        if(user == null) {
            onSearchJobOffersError(getResponseError());
        }
        else {
            onSearchJobOffersSuccessfull(user);
        }
    }

    public abstract void onSearchJobOffersSuccessfull(User jobOfferResponse);
    public abstract void onSearchJobOffersError(ResponseError responseError);
}
