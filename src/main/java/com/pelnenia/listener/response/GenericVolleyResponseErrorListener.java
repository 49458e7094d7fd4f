/*
 * Decides whether a failed Volley request shows an error dialog. A request that got an HTTP
 * response, or that failed with an auth, server or parse error, ends with an empty message and
 * shows nothing. Timeouts, plain connection failures and some other cases keep a message and open
 * a dialog through IOUtils. A few cases return early without any dialog.
 */
package com.pelnenia.listener.response;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.manager.ConnectionManager;
import com.pelnenia.request.CustomNoConnectionError;
import com.pelnenia.utils.IOUtils;

public class GenericVolleyResponseErrorListener implements Response.ErrorListener {
    private Context context;

    public GenericVolleyResponseErrorListener(Context context) {
        this.context = context;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

        // The defaults describe the offline case. body is filled only when an HTTP status is
        // known.
        NetworkResponse networkResponse = volleyError.networkResponse;
        String body = "";
        String title = "Error de Red";
        String message = "No puedes realizar esta acción sin conexión de red";

        // Clearing the message means the check at the end shows no dialog for any response that
        // carries an HTTP status.
        if (networkResponse != null) {
            message = "";
            title = "Error";
            body = "[" + volleyError.networkResponse.statusCode + "]";
        }
        else {
            // A connection error on a GET request is dropped silently.
            if(volleyError instanceof CustomNoConnectionError &&
                    ((CustomNoConnectionError)volleyError).getMethod() == Request.Method.GET) {
                return;
            }
            else if (volleyError instanceof AuthFailureError || volleyError instanceof ServerError || volleyError instanceof ParseError)
            {
                message = "";
                title = "Error";
            }
            else if (volleyError instanceof TimeoutError)
            {
                // A timeout keeps the network title and shows the wait-and-retry text.
                message = "El servidor esta tardando demasiado en responder. Espera unos minutos y vuelve a intentarlo";
            }
            // A NoConnectionError keeps the default network error message
            else if (!(volleyError instanceof NoConnectionError)) {
                // A NetworkError, or any other error while ConnectionManager reports a state other
                // than K_CONNECTION_DISABLED, shows nothing.
                if (volleyError instanceof NetworkError || !ConnectionManager.getState().equals(AppConstants.K_CONNECTION_DISABLED)) {
                    title = "Error";
                    message = "";
                }
                else if(volleyError.getCause() != null && "0".equals(volleyError.getCause().getMessage())) {
                    return;
                }
            }
        }

        // Only a non-empty message opens a dialog, whose text is the message followed by body.
        if(!message.equals("")) {
            IOUtils.createErrorDialog(context, title, message + body);
        }
    }
}
