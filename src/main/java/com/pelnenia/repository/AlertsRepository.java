package com.pelnenia.repository;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.pelnenia.manager.RequestManager;
import com.pelnenia.request.GenericStringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementación del patrón singleton.
 */
public class AlertsRepository {

    //Instancia (estática) necesaria por ser singleton.
    public static AlertsRepository INSTANCE = null;
    /**
     * Replaced on every getInstance call. None of the requests in this class read it, and none of
     * them add appversion.
     */
    private static Context context;

    //El constructor se declara protegido para que la instancia sólo pueda ser creada por ella misma a través de su método getInstance().
    protected AlertsRepository(){
    }

    /**
     * Método getInstance() sincronizado necesario por ser singleton.
     * @return Instancia de AlertsRepository.
     */
    public static synchronized AlertsRepository getInstance(Context contextReceived) {
        // The stored context changes on each call, but the instance is created only once, under
        // the class lock.
        context = contextReceived;
        if(INSTANCE == null){
            INSTANCE = new AlertsRepository();
        }
        return INSTANCE;
    }

    /**
     * Método que realiza la petición que muestra las alertas del usuario logueado.
     * @param successHandler Manejador de respuesta exitosa.
     * @param errorHandler Manejador de respuesta de error.
     * @param loggedUserId Id del usuario logueado.
     * @param offset Desplazamiento.
     * @param num Número de alertas a solicitar.
     * @param lang Idioma.
     */
    public void getAlerts(Response.Listener successHandler, Response.ErrorListener errorHandler,
                 String loggedUserId, int offset, int num, String lang) {
        // Values go straight into the query string, so lang must already be URL-safe. For example,
        // id "42", offset 20, num 10 and lang "es" give
        // .../users/42/alerts?offset=20&num=10&lang=es.
        GenericStringRequest request = new GenericStringRequest(Request.Method.GET, "https://api.jobboard.example/1.0/users/" + loggedUserId + "/alerts?offset=" + offset + "&num=" + num + "&lang=" + lang, successHandler, errorHandler) {};
        RequestManager.getInstance().getRequestQueue().add(request);
    }

    /**
     * Método que realiza la petición para cambiar el estado de la alerta.
     * @param successHandler Manejador de respuesta exitosa.
     * @param errorHandler Manejador de respuesta de error.
     * @param loggedUserId Id del usuario logueado.
     * @param alertId Id de la alerta.
     * @param active Activar, desactivar.
     */
    public void changeAlertStatus(Response.Listener successHandler, Response.ErrorListener errorHandler,
                              final String loggedUserId, final String alertId, final int active) {
        GenericStringRequest request = new GenericStringRequest(Request.Method.POST, "https://api.jobboard.example/1.0/users/" + loggedUserId + "/alerts/" + alertId + "/active", successHandler, errorHandler) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The int becomes its decimal text, so 1 is sent as "1" and 0 as "0". Any other
                // int is passed through unchanged.
                params.put("active", active + "");
                return params;
            }
        };
        RequestManager.getInstance().getRequestQueue().add(request);
    }

    /**
     * Método que realiza la petición para cambiar el estado de las notificaciones de la alerta.
     * @param successHandler Manejador de respuesta exitosa.
     * @param errorHandler Manejador de respuesta de error.
     * @param loggedUserId Id del usuario logueado.
     * @param alertId Id de la alerta.
     * @param active Activar, desactivar.
     */
    public void changeAlertNotificationsStatus(Response.Listener successHandler, Response.ErrorListener errorHandler,
                                final String loggedUserId, final String alertId, final int active) {
        // This is the same body as changeAlertStatus. Only the path differs, ending in
        // /notifications/active instead of /active.
        GenericStringRequest request = new GenericStringRequest(Request.Method.POST, "https://api.jobboard.example/1.0/users/" + loggedUserId + "/alerts/" + alertId + "/notifications/active", successHandler, errorHandler) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("active", active + "");
                return params;
            }
        };
        RequestManager.getInstance().getRequestQueue().add(request);
    }

    /**
     * Método que realiza la petición para eliminar la alerta.
     * @param successHandler Manejador de respuesta exitosa.
     * @param errorHandler Manejador de respuesta de error.
     * @param loggedUserId Id del usuario logueado.
     * @param alertId Id de la alerta.
     */
    public void deleteAlert(Response.Listener successHandler, Response.ErrorListener errorHandler,
                                   final String loggedUserId, final String alertId) {
        // The alert id travels in the body field "idAlert", not in the path as in the two status
        // calls.
        GenericStringRequest request = new GenericStringRequest(Request.Method.POST, "https://api.jobboard.example/1.0/users/" + loggedUserId + "/alerts/delete", successHandler, errorHandler) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("idAlert", alertId);
                return params;
            }
        };
        RequestManager.getInstance().getRequestQueue().add(request);
    }

    /**
     * Método que realiza la petición para crear la alerta.
     * @param successHandler Manejador de respuesta exitosa.
     * @param errorHandler Manejador de respuesta de error.
     * @param loggedUserId Id del usuario logueado.
     * @param idCountry País.
     * @param idState Estado.
     * @param idArea Area.
     * @param idProfession Profesion.
     */
    public void createAlert(Response.Listener successHandler, Response.ErrorListener errorHandler,
                        final String loggedUserId, final String idCountry, final String idState, final String idArea, final String idProfession) {
        // The four location and profession ids are sent as given, each under its own lowercase
        // key. The user id is the only value placed in the path.
        GenericStringRequest request = new GenericStringRequest(Request.Method.POST, "https://api.jobboard.example/1.0/users/" + loggedUserId + "/alerts", successHandler, errorHandler) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("idcountry", idCountry);
                params.put("idstate", idState);
                params.put("idarea", idArea);
                params.put("idprofession", idProfession);
                return params;
            }
        };
        RequestManager.getInstance().getRequestQueue().add(request);
    }

}
