/*
 * Routes a parsed job-offer search result to subclass hooks. It closes the optional progress
 * dialog first, then calls onSearchJobOffersError for null or onSearchJobOffersSuccessfull
 * otherwise.
 */
package com.pelnenia.listener.response;

import android.app.ProgressDialog;
import android.content.Context;

public abstract class SearchJobOffersResponseListener<T> extends GenericVolleyStringResponseListener<T> {
    Context context;
    ProgressDialog loading;

    public SearchJobOffersResponseListener(Class<T> typeParameterClass, Context context, ProgressDialog loading) {
        super(typeParameterClass);
        this.loading = loading;
        this.context = context;
    }

    public void callBack(T response) {
        if(loading != null) {
            loading.dismiss();
        }

        // A null result comes from the base listener when the server reported errors or the body
        // could not be turned into T.
        if(response == null) {
            onSearchJobOffersError(getResponseError());
        }
        else {
            onSearchJobOffersSuccessfull(response);
        }
    }

    public abstract void onSearchJobOffersSuccessfull(T jobOfferResponse);
    public abstract void onSearchJobOffersError(ResponseError responseError);
}
