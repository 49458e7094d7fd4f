/*
 * Routes a parsed countries response to one of two abstract hooks. A null result becomes
 * onCountriesError with the stored ResponseError, and anything else becomes
 * onCountriesSuccessfull.
 */
package com.pelnenia.listener.response;

import android.content.Context;

public abstract class CountriesResponseListener<T> extends GenericVolleyStringResponseListener<T> {
    Context context;

    public CountriesResponseListener(Class<T> typeParameterClass, Context context) {
        super(typeParameterClass);
        this.context = context;
    }

    public void callBack(T response) {

        // A null result means the base listener recorded errors or could not build the object.
        if(response == null) {
            onCountriesError(getResponseError());
        }
        else {
            onCountriesSuccessfull(response);
        }
    }

    public abstract void onCountriesSuccessfull(T countries);
    public abstract void onCountriesError(ResponseError responseError);
}
