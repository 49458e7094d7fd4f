/*
 * Routes a parsed main curriculum response to subclass hooks. It closes the optional progress
 * dialog first, then calls onGetMainCurriculumError for null or onGetMainCurriculumSuccessfull
 * otherwise.
 */
package com.pelnenia.listener.response;

import android.app.ProgressDialog;
import android.content.Context;

public abstract class MainCurriculumResponseListener<T> extends GenericVolleyStringResponseListener<T> {
    Context context;
    ProgressDialog loading;

    public MainCurriculumResponseListener(Class<T> typeParameterClass, Context context, ProgressDialog loading) {
        super(typeParameterClass);
        this.loading = loading;
        this.context = context;
    }

    public void callBack(T response) {
        if(loading != null) {
            loading.dismiss();
        }

        // A null response means the server reported errors, the body failed to parse, or parsing
        // produced nothing, and getResponseError supplies the details.
        if(response == null) {
            onGetMainCurriculumError(getResponseError());
        }
        else {
            onGetMainCurriculumSuccessfull(response);
        }
    }

    public abstract void onGetMainCurriculumSuccessfull(T response);
    public abstract void onGetMainCurriculumError(ResponseError responseError);
}
