package com.pelnenia.listener.response;

import android.app.ProgressDialog;
import android.content.Context;

public abstract class SearchCoursesResponseListener<User> extends GenericVolleyStringResponseListener<User> {
    Context context;
    ProgressDialog loading;

    public SearchCoursesResponseListener(Class<User> typeParameterClass, Context context, ProgressDialog loading) {
        super(typeParameterClass);
        this.context = context;
        this.loading = loading;
    }

    public void callBack(User user) {
        if(loading != null) {
            loading.dismiss();
        }

        if(user == null) {
            onSearchCoursesError(getResponseError());
        }
        else {
            onSearchCoursesSuccessfull(user);
        }
    }

    public abstract void onSearchCoursesSuccessfull(User courses);
    public abstract void onSearchCoursesError(ResponseError responseError);
}
