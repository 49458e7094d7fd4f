package com.pelnenia.repository;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.pelnenia.manager.RequestManager;
import com.pelnenia.request.GenericStringRequest;

/**
 * Implementación del patrón singleton.
 */
public class AreasRepository {

    //Instancia (estática) necesaria por ser singleton.
    public static AreasRepository INSTANCE = null;
    /**
     * Replaced on every getInstance call. The request below does not read it.
     */
    private static Context context;

    //El constructor se declara protegido para que la instancia sólo pueda ser creada por ella misma a través de su método getInstance().
    protected AreasRepository(){
    }

    /**
     * Método getInstance() sincronizado necesario por ser singleton.
     * @return Instancia de AreasRepository.
     */
    public static synchronized AreasRepository getInstance(Context contextReceived) {
        // The instance is created once, and the context is overwritten each time.
        context = contextReceived;
        if(INSTANCE == null){
            INSTANCE = new AreasRepository();
        }
        return INSTANCE;
    }

    /**
     * Método que realiza la petición que muestra áreas.
     * @param successHandler Manejador de respuesta exitosa.
     * @param errorHandler Manejador de respuesta de error.
     * @param lang Idioma.
     */
    public void getAreas(Response.Listener successHandler, Response.ErrorListener errorHandler, String lang) {
        // lang is appended unencoded, so "es" gives .../areas?lang=es.
        GenericStringRequest request = new GenericStringRequest(Request.Method.GET, "https://api.jobboard.example/1.0/areas?lang=" + lang, successHandler, errorHandler) {};
        RequestManager.getInstance().getRequestQueue().add(request);
    }

}
