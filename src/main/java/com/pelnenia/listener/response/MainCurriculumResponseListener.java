package com.pelnenia.listener.response;

import android.app.ProgressDialog;
import android.content.Context;

public abstract class MainCurriculumResponseListener<User> extends GenericVolleyStringResponseListener<User> {
    Context context;
    ProgressDialog loading;

    public MainCurriculumResponseListener(Class<User> typeParameterClass, Context context, ProgressDialog loading) {
        super(typeParameterClass);
        this.loading = loading;
        this.context = context;
    }

    public void callBack(User user) {
        if(loading != null) {
            loading.dismiss();
        }

        if(user == null) {
            onGetMainCurriculumError(getResponseError());
        }
        else {
            onGetMainCurriculumSuccessfull(user);
        }
    }

    public abstract void onGetMainCurriculumSuccessfull(User user);
    public abstract void onGetMainCurriculumError(ResponseError responseError);
}
