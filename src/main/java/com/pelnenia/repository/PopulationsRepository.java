/*
 * Fetches the cities of one state from the main API through RequestManager's queue, and hands the
 * result to the caller's listeners.
 */
package com.pelnenia.repository;

import com.android.volley.Request;
import com.android.volley.Response;
import com.pelnenia.manager.RequestManager;
import com.pelnenia.request.GenericStringRequest;

public class PopulationsRepository {

    public static PopulationsRepository INSTANCE;

    protected PopulationsRepository() {
        // Exists only to defeat instantiation.
    }

    /**
     * Unlike the other repositories, it takes no Context.
     */
    public static synchronized PopulationsRepository getInstance() {
        if ( INSTANCE == null ) {
            INSTANCE = new PopulationsRepository();
        }
        return INSTANCE;
    }

    /**
     * For example, stateId 8 with lang "es" requests /states/8/cities?lang=es.
     */
    public void getPopulationsForState( Response.Listener listener, Response.ErrorListener errorListener, int stateId, final String lang ) {
        String getPopulationsURL = "https://api.jobsite.example/1.0/states/" + stateId + "/cities?lang=" + lang;
        GenericStringRequest populationsRequest = new GenericStringRequest(Request.Method.GET, getPopulationsURL, listener, errorListener) {};
        RequestManager.getInstance().getRequestQueue().add(populationsRequest);
    }
}
