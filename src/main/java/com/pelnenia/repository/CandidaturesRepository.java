package com.pelnenia.repository;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.pelnenia.manager.RequestManager;
import com.pelnenia.request.GenericStringRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementación del patrón singleton.
 */
public class CandidaturesRepository {

    //Instancia (estática) necesaria por ser singleton.
    public static CandidaturesRepository INSTANCE = null;
    /**
     * Replaced on every getInstance call. None of the requests in this class read it.
     */
    private static Context context;

    //El constructor se declara protegido para que la instancia sólo pueda ser creada por ella misma a través de su método getInstance().
    protected CandidaturesRepository(){
    }

    /**
     * Método getInstance() sincronizado necesario por ser singleton.
     * @return Instancia de CandidaturesRepository.
     */
    public static synchronized CandidaturesRepository getInstance(Context contextReceived) {
        // The instance is created once under the class lock, while the context is overwritten on
        // each call.
        context = contextReceived;
        if(INSTANCE == null){
            INSTANCE = new CandidaturesRepository();
        }
        return INSTANCE;
    }

    /**
     * Método que realiza la petición que muestra las candidaturas.
     * @param successHandler Manejador de respuesta exitosa.
     * @param errorHandler Manejador de respuesta de error.
     * @param loggedUserId Id del usuario logueado.
     * @param offset Desplazamiento.
     * @param num Número de candidaturas a solicitar.
     * @param lang Idioma.
     */
    public void getCandidaturas(Response.Listener successHandler, Response.ErrorListener errorHandler,
                          String loggedUserId, int offset, int num, String lang) {
        // This uses the same paging query as the alerts list. For example, offset 0, num 10 and
        // lang "en" give .../users/42/applications?offset=0&num=10&lang=en, with the values
        // unencoded.
        GenericStringRequest request = new GenericStringRequest(Request.Method.GET, "https://api.jobboard.example/1.0/users/" + loggedUserId + "/applications?offset=" + offset + "&num=" + num + "&lang=" + lang, successHandler, errorHandler) {};
        RequestManager.getInstance().getRequestQueue().add(request);
    }

    /**
     * Método que realiza la petición para actualizar el acceso a la candidatura.
     * @param successHandler Manejador de respuesta exitosa.
     * @param errorHandler Manejador de respuesta de error.
     * @param loggedUserId Id del usuario logueado.
     * @param candidatureId Id de la candidatura.
     */
    public void updateUserCandidatureAccess(Response.Listener successHandler, Response.ErrorListener errorHandler,
                                final String loggedUserId, final String candidatureId) {
        // A POST with no getParams override. The action is carried entirely by the path.
        GenericStringRequest request = new GenericStringRequest(Request.Method.POST, "https://api.jobboard.example/1.0/users/" + loggedUserId + "/applications/" + candidatureId + "/access", successHandler, errorHandler) {};
        RequestManager.getInstance().getRequestQueue().add(request);
    }

    /**
     * Método que realiza la petición para mejorar la carta de presentación.
     * @param successHandler Manejador de respuesta exitosa.
     * @param errorHandler Manejador de respuesta de error.
     * @param loggedUserId Id del usuario logueado.
     * @param candidatureId Id de la candidatura.
     * @param title Título de la carta de presentación.
     * @param content Contenido de la carta de presentación.
     */
    public void improveCandidatureCoverletter(Response.Listener successHandler, Response.ErrorListener errorHandler,
                              final String loggedUserId, final String candidatureId, final String title, final String content) {
        GenericStringRequest request = new GenericStringRequest(Request.Method.POST, "https://api.jobboard.example/1.0/users/" + loggedUserId + "/applications/" + candidatureId + "/coverletter", successHandler, errorHandler) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The keys are fixed lowercase names. The title and content are sent exactly as
                // given.
                params.put("titlecoverletter", title);
                params.put("contentcoverletter", content);
                return params;
            }
        };
        RequestManager.getInstance().getRequestQueue().add(request);
    }

    /**
     * Método que realiza la petición para mejorar el attachment de la candidatura.
     * @param successHandler Manejador de respuesta exitosa.
     * @param errorHandler Manejador de respuesta de error.
     * @param loggedUserId Id del usuario logueado.
     * @param candidatureId Id de la candidatura.
     * @param attachments Lista con el id de los attachments.
     */
    public void improveCandidatureAttachment(Response.Listener successHandler, Response.ErrorListener errorHandler,
                                              final String loggedUserId, final String candidatureId, final List<String> attachments) {
        GenericStringRequest request = new GenericStringRequest(Request.Method.POST, "https://api.jobboard.example/1.0/users/" + loggedUserId + "/applications/" + candidatureId + "/attachment", successHandler, errorHandler) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Each id is keyed by its list position, so ["a","b"] becomes attachments[0]=a and
                // attachments[1]=b. The map itself is unordered, so the order lives only in the
                // index. An empty list sends no fields.
                for(int i = 0; i < attachments.size(); i++) {
                    params.put("attachments[" + i + "]", attachments.get(i));
                }
                return params;
            }
        };
        RequestManager.getInstance().getRequestQueue().add(request);
    }

    /**
     * Método que realiza la petición para destacar la candidatura.
     * @param successHandler Manejador de respuesta exitosa.
     * @param errorHandler Manejador de respuesta de error.
     * @param loggedUserId Id del usuario logueado.
     * @param candidatureId Id de la candidatura.
     */
    public void highlightCandidature(Response.Listener successHandler, Response.ErrorListener errorHandler,
                                       final String loggedUserId, final String candidatureId) {
        // Like the access update, this is a POST whose whole meaning is in the path, with no body
        // fields added here.
        GenericStringRequest request = new GenericStringRequest(Request.Method.POST, "https://api.jobboard.example/1.0/users/" + loggedUserId + "/applications/" + candidatureId + "/highlight", successHandler, errorHandler) {};
        RequestManager.getInstance().getRequestQueue().add(request);
    }

}
