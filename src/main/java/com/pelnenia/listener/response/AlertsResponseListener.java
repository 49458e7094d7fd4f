/*
 * Adapts the shared JSON response handling to two abstract hooks for alerts. callBack closes the
 * optional progress dialog, then sends a null result to onAlertsError and any other result to
 * onAlertsSuccessfull.
 */
package com.pelnenia.listener.response;

import android.app.ProgressDialog;
import android.content.Context;

public abstract class AlertsResponseListener<T> extends GenericVolleyStringResponseListener<T> {
    Context context;
    ProgressDialog loading;

    public AlertsResponseListener(Class<T> typeParameterClass, Context context, ProgressDialog loading) {
        super(typeParameterClass);
        this.loading = loading;
        this.context = context;
    }

    public void callBack(T response) {
        if(loading != null) {
            loading.dismiss();
        }

        // The base listener passes null when the server sent errors, the body failed to parse, or
        // parsing yielded nothing. getResponseError supplies the details.
        if(response == null) {
            onAlertsError(getResponseError());
        }
        else {
            onAlertsSuccessfull(response);
        }
    }

    public abstract void onAlertsSuccessfull(T alerts);
    public abstract void onAlertsError(ResponseError responseError);
}
