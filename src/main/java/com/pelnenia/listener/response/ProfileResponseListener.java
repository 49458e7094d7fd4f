/*
 * Routes a parsed profile response to subclass hooks. It closes the optional progress dialog
 * first, then calls onGetProfileError for null or onGetProfileSuccessfull otherwise.
 */
package com.pelnenia.listener.response;

import android.app.ProgressDialog;
import android.content.Context;

public abstract class ProfileResponseListener<T> extends GenericVolleyStringResponseListener<T> {
    Context context;
    ProgressDialog loading;

    public ProfileResponseListener(Class<T> typeParameterClass, Context context, ProgressDialog loading) {
        super(typeParameterClass);
        this.loading = loading;
        this.context = context;
    }

    public void callBack(T response) {
        if(loading != null) {
            loading.dismiss();
        }

        // A null response comes from the base listener when errors were recorded or no object
        // could be built.
        if(response == null) {
            onGetProfileError(getResponseError());
        }
        else {
            onGetProfileSuccessfull(response);
        }
    }

    public abstract void onGetProfileSuccessfull(T response);
    public abstract void onGetProfileError(ResponseError responseError);
}
