/*
 * Sends the same headers as GenericStringRequest plus the courses API key header.
 */
package com.pelnenia.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.pelnenia.constants.AppConstants;

import java.util.Map;

/**
 * Como GenericStringRequest, pero con la clave del API de cursos.
 */
public class CourseStringRequest extends GenericStringRequest {

    public CourseStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    /**
     * put works because the parent builds a new mutable HashMap on every call, so adding the
     * course key never touches another request's headers.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        headers.put(AppConstants.K_CURSOS_HEADER_APIKEY, AppConstants.K_CURSOS_APIKEY);
        return headers;
    }
}
