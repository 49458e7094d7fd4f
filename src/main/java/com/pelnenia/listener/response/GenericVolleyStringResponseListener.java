/*
 * Parses each Volley string response with Gson in two steps: first as a ResponseError, then, if
 * that holds no errors, as the requested type T. Subclasses get the outcome through callBack,
 * where null means failure. responseError is replaced on every response, and subclasses read it
 * through getResponseError while handling callBack.
 */
package com.pelnenia.listener.response;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.utils.IOUtils;

public abstract class GenericVolleyStringResponseListener<T> implements Response.Listener<String> {
    final Class<T> typeParameterClass;
    protected ResponseError responseError;

    public GenericVolleyStringResponseListener(Class<T> typeParameterClass){
        this.typeParameterClass = typeParameterClass;
    }

    @Override
    public void onResponse(String response) {
        Gson gson = new GsonBuilder().create();

        try {
            // A body that is not valid JSON still yields an empty ResponseError. The null check
            // below covers a body that Gson turns into null, such as an empty string.
            responseError = gson.fromJson(response, ResponseError.class);
        } catch (JsonParseException e) {
            responseError = new ResponseError();
        }

        if (responseError == null) {
            responseError = new ResponseError();
        }

        // Any error entry skips parsing T altogether, so subclasses see null.
        if (responseError.getErrors().size() > 0) {
            callbackLauncher(null);
        } else {

            try {
                T responseObject = gson.fromJson(response, typeParameterClass);
                callbackLauncher(responseObject);
            } catch (JsonParseException e) {
                // The added unexpected error gives the error hooks a "global" entry to report,
                // alongside the dialog naming the target class.
                responseError.getErrors().add(ParamError.createUnexpectedError());

                IOUtils.createErrorDialog(Trabajosandroid.getAppContext(), "Error", "Al tratar clase: " + typeParameterClass.toString());
                callbackLauncher(null);
            }
        }
    }

    public abstract void callBack(T response);

    private void callbackLauncher(T object) {
        // An IllegalArgumentException thrown from a subclass callback is swallowed. Other
        // exceptions propagate to Volley.
        try {
            callBack(object);
        } catch (IllegalArgumentException e) {

        }
    }

    public ResponseError getResponseError() {
        return responseError;
    }
}
