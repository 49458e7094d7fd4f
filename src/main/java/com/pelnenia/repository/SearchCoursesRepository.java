/*
 * Searches and fetches training courses from a separate courses API. It uses CourseStringRequest
 * and the queue from CourseRequestManager instead of RequestManager. searchCourses sends its
 * filters as POST parameters, with paging and language in the query string. getCourse GETs one
 * course by id. Results reach the caller only through the listeners.
 */
package com.pelnenia.repository;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.pelnenia.manager.CourseRequestManager;
import com.pelnenia.request.CourseStringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * No constructor is declared, so the implicit public one allows instances besides the shared one.
 */
public class SearchCoursesRepository {

    public static SearchCoursesRepository INSTANCE;
    private static Context context;

    /**
     * Synchronized lazy creation; every call overwrites context, even after the instance exists.
     */
    public static synchronized SearchCoursesRepository getInstance(Context appContext){
        context = appContext;
        if ( INSTANCE == null ) {
            INSTANCE = new SearchCoursesRepository();
        }
        return INSTANCE;
    }

    /**
     * offset, num and lang go in the URL, and the remaining filters go in the POST parameters
     * built by getParams.
     */
    public void searchCourses(Response.Listener listener, Response.ErrorListener errorListener, final String searchText, final int idCountry, final int idState, final int idArea, final int idProfession, final String idAlert, int offset, int num, final String lang) {
        String searchCoursesURL = "https://apiformacion.jobsite.example/1.0/courses/search?offset=" + offset + "&num=" + num + "&lang=" + lang;
        CourseStringRequest searchCoursesRequest = new CourseStringRequest(Request.Method.POST, searchCoursesURL, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // search is always sent. Each numeric id is added only when greater than zero, so
                // 0 or a negative value means no filter. For example, idCountry 0 and idState 28
                // send only search and idprovincia=28. These keys differ from the ones the job
                // offer search uses for the same arguments.
                params.put("search", searchText);
                if ( idCountry > 0 ) {
                    params.put("idpais", idCountry + "");
                }
                if ( idState > 0 ) {
                    params.put("idprovincia", idState + "");
                }
                if ( idArea > 0 ) {
                    params.put("idarea", idArea + "");
                }
                if ( idProfession > 0 ) {
                    params.put("idprofesion", idProfession + "");
                }
                // idAlert must be non-null because equals is called on it; an empty string leaves
                // idalerta out.
                if ( !idAlert.equals("") ) {
                    params.put("idalerta", idAlert);
                }
                return params;
            }
        };
        CourseRequestManager.getInstance().getRequestQueue().add(searchCoursesRequest);
    }

    /**
     * GETs one course by its numeric id, with no language parameter.
     */
    public void getCourse(Response.Listener listener, Response.ErrorListener errorListener, int courseId) {
        String getCourseURL = "https://apiformacion.jobsite.example/1.0/courses/" + courseId;
        CourseStringRequest getCourseRequest = new CourseStringRequest(Request.Method.GET, getCourseURL, listener, errorListener) {};
        CourseRequestManager.getInstance().getRequestQueue().add(getCourseRequest);
    }

}
