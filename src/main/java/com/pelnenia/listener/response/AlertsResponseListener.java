package com.pelnenia.listener.response;

import android.app.ProgressDialog;
import android.content.Context;

public abstract class AlertsResponseListener<User> extends GenericVolleyStringResponseListener<User> {
    Context context;
    ProgressDialog loading;

    public AlertsResponseListener(Class<User> typeParameterClass, Context context, ProgressDialog loading) {
        super(typeParameterClass);
        this.loading = loading;
        this.context = context;
    }

    public void callBack(User user) {
        if(loading != null) {
            loading.dismiss();
        }

        if(user == null) {
            onAlertsError(getResponseError());
        }
        else {
            onAlertsSuccessfull(user);
        }
    }

    public abstract void onAlertsSuccessfull(User alerts);
    public abstract void onAlertsError(ResponseError responseError);
}
