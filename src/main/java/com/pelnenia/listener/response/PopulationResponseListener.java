/*
 * Routes a parsed population response to one of two abstract hooks. A null result goes to
 * onPopulationError with the stored ResponseError, and anything else goes to
 * onPopulationSuccessfull.
 */
package com.pelnenia.listener.response;

import android.content.Context;

public abstract class PopulationResponseListener<T> extends GenericVolleyStringResponseListener<T> {
    Context context;

    public PopulationResponseListener(Class<T> typeParameterClass, Context context) {
        super(typeParameterClass);
        this.context = context;
    }

    public void callBack(T response) {

        // A null result means the base listener found errors or built no object.
        if(response == null) {
            onPopulationError(getResponseError());
        }
        else {
            onPopulationSuccessfull(response);
        }
    }

    public abstract void onPopulationSuccessfull(T populations);
    public abstract void onPopulationError(ResponseError responseError);
}
