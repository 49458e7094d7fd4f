package com.pelnenia.manager;

import com.android.volley.RequestQueue;

/**
 * Cola de Volley propia para el API de cursos, construida como la de RequestManager.
 */
public class CourseRequestManager {

    private static CourseRequestManager INSTANCE;
    private final RequestQueue requestQueue = RequestManager.newRequestQueue();

    public static synchronized CourseRequestManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CourseRequestManager();
        }
        return INSTANCE;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
