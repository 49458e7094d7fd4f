/*
 * Routes a parsed areas response to one of two abstract hooks. A null result goes to onAreasError
 * with the collected ResponseError, and anything else goes to onAreasSuccessfull.
 */
package com.pelnenia.listener.response;

import android.content.Context;

public abstract class AreasResponseListener<T> extends GenericVolleyStringResponseListener<T> {
    Context context;

    public AreasResponseListener(Class<T> typeParameterClass, Context context) {
        super(typeParameterClass);
        this.context = context;
    }

    public void callBack(T response) {

        // Unlike the listeners that take a ProgressDialog, this one closes no dialog before the
        // hooks run.
        if(response == null) {
            onAreasError(getResponseError());
        }
        else {
            onAreasSuccessfull(response);
        }
    }

    public abstract void onAreasSuccessfull(T areas);
    public abstract void onAreasError(ResponseError responseError);
}
