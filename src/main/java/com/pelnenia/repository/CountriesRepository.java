package com.pelnenia.repository;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.pelnenia.manager.RequestManager;
import com.pelnenia.request.GenericStringRequest;

/**
 * Implementación del patrón singleton.
 */
public class CountriesRepository {

    //Instancia (estática) necesaria por ser singleton.
    public static CountriesRepository INSTANCE = null;
    /**
     * Replaced on every getInstance call. The request below does not read it.
     */
    private static Context context;

    //El constructor se declara protegido para que la instancia sólo pueda ser creada por ella misma a través de su método getInstance().
    protected CountriesRepository(){
    }

    /**
     * Método getInstance() sincronizado necesario por ser singleton.
     * @return Instancia de CountriesRepository.
     */
    public static synchronized CountriesRepository getInstance(Context contextReceived) {
        // Creates the instance once, then returns that same instance on every later call.
        context = contextReceived;
        if(INSTANCE == null){
            INSTANCE = new CountriesRepository();
        }
        return INSTANCE;
    }

    /**
     * Método que realiza la petición que muestra países.
     * @param successHandler Manejador de respuesta exitosa.
     * @param errorHandler Manejador de respuesta de error.
     * @param lang Idioma.
     */
    public void getCountries(Response.Listener successHandler, Response.ErrorListener errorHandler, String lang) {
        // lang is appended unencoded, so "es" gives .../countries?lang=es.
        GenericStringRequest request = new GenericStringRequest(Request.Method.GET, "https://api.jobboard.example/1.0/countries?lang=" + lang, successHandler, errorHandler) {};
        RequestManager.getInstance().getRequestQueue().add(request);
    }

}
