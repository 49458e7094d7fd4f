/*
 * Base Volley request for the app's API calls, which CourseStringRequest and MultipartRequest
 * extend. getHeaders rebuilds the map from the application context on every call.
 * parseNetworkResponse keeps Volley's cache metadata while ignoring the response's declared
 * charset. parseNetworkError turns a NoConnectionError into a CustomNoConnectionError that records
 * this request's HTTP method, so error listeners can tell GETs from writes. Because
 * CustomNoConnectionError extends NoConnectionError, existing instanceof checks still match.
 */
package com.pelnenia.request;

import android.content.Context;
import android.content.pm.PackageManager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.utils.RequestUtils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Petición de texto al API: envía las cabeceras APIKEY, APPVERSION y, con sesión, TOKEN, y lee la
 * respuesta siempre como UTF-8.
 */
public class GenericStringRequest extends StringRequest {

    public GenericStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        Context context = Trabajosandroid.getAppContext();
        headers.put(AppConstants.K_HEADER_APIKEY, AppConstants.K_APIKEY);
        // An empty string is the fallback, so the APPVERSION header is still sent when the package
        // lookup throws.
        String appVersion = "";
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        headers.put(AppConstants.K_HEADER_APPVERSION, appVersion);
        // Logged-out requests omit the TOKEN header entirely rather than sending an empty value.
        if (RequestUtils.isUserLogged(context)) {
            headers.put(AppConstants.K_HEADER_TOKEN, RequestUtils.getLoggedUserToken(context));
        }
        return headers;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The cache headers are still parsed, so Volley's response caching applies as usual.
        return Response.success(new String(response.data, StandardCharsets.UTF_8), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // Only NoConnectionError is replaced, and its cause is kept; every other error passes
        // through unchanged.
        if (volleyError instanceof NoConnectionError) {
            return new CustomNoConnectionError(volleyError.getCause(), getMethod());
        }
        return volleyError;
    }
}
