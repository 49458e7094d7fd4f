/*
 * Routes a parsed candidatures response to subclass hooks. It closes the optional progress dialog
 * first, then calls onCandidaturesError for a null result or onCandidaturesSuccessfull otherwise.
 */
package com.pelnenia.listener.response;

import android.app.ProgressDialog;
import android.content.Context;

public abstract class CandidaturesResponseListener<T> extends GenericVolleyStringResponseListener<T> {
    Context context;
    ProgressDialog loading;

    public CandidaturesResponseListener(Class<T> typeParameterClass, Context context, ProgressDialog loading) {
        super(typeParameterClass);
        this.loading = loading;
        this.context = context;
    }

    public void callBack(T response) {
        // The dialog closes on success and on failure alike. A null dialog is allowed.
        if(loading != null) {
            loading.dismiss();
        }

        if(response == null) {
            onCandidaturesError(getResponseError());
        }
        else {
            onCandidaturesSuccessfull(response);
        }
    }

    public abstract void onCandidaturesSuccessfull(T candidatures);
    public abstract void onCandidaturesError(ResponseError responseError);
}
