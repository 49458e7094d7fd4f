package com.pelnenia.listener.response;

import android.app.ProgressDialog;
import android.content.Context;

public abstract class CandidaturesResponseListener<User> extends GenericVolleyStringResponseListener<User> {
    Context context;
    ProgressDialog loading;

    public CandidaturesResponseListener(Class<User> typeParameterClass, Context context, ProgressDialog loading) {
        super(typeParameterClass);
        this.loading = loading;
        this.context = context;
    }

    public void callBack(User user) {
        if(loading != null) {
            loading.dismiss();
        }

        if(user == null) {
            onCandidaturesError(getResponseError());
        }
        else {
            onCandidaturesSuccessfull(user);
        }
    }

    public abstract void onCandidaturesSuccessfull(User candidatures);
    public abstract void onCandidaturesError(ResponseError responseError);
}
