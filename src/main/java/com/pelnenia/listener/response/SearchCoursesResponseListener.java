/*
 * Routes a parsed courses search result to subclass hooks. It closes the optional progress dialog
 * first, then calls onSearchCoursesError for null or onSearchCoursesSuccessfull otherwise.
 */
package com.pelnenia.listener.response;

import android.app.ProgressDialog;
import android.content.Context;

public abstract class SearchCoursesResponseListener<T> extends GenericVolleyStringResponseListener<T> {
    Context context;
    ProgressDialog loading;

    public SearchCoursesResponseListener(Class<T> typeParameterClass, Context context, ProgressDialog loading) {
        super(typeParameterClass);
        this.context = context;
        this.loading = loading;
    }

    public void callBack(T response) {
        if(loading != null) {
            loading.dismiss();
        }

        // A null result comes from the base listener when it recorded errors or built no object,
        // and getResponseError explains which.
        if(response == null) {
            onSearchCoursesError(getResponseError());
        }
        else {
            onSearchCoursesSuccessfull(response);
        }
    }

    public abstract void onSearchCoursesSuccessfull(T courses);
    public abstract void onSearchCoursesError(ResponseError responseError);
}
