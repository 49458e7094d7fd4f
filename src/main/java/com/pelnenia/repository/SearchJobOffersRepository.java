/*
 * Searches job offers, manages favourites, fetches an offer, its questions and the workday list,
 * and submits applications and question answers. All of these requests go to the main API through
 * RequestManager's queue. Most methods build a GenericStringRequest with form parameters.
 * answerJobOfferQuestions instead sends a JSON body in a JsonObjectRequest and sets its own
 * headers. Every method returns at once and delivers its outcome to the caller's listener or
 * errorListener.
 */
package com.pelnenia.repository;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.manager.RequestManager;
import com.pelnenia.model.QuestionAnswer;
import com.pelnenia.request.GenericStringRequest;
import com.pelnenia.utils.RequestUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchJobOffersRepository {

    public static SearchJobOffersRepository INSTANCE;
    private static Context context;

    protected SearchJobOffersRepository() {
        // Exists only to defeat instantiation.
    }

    /**
     * Synchronized lazy creation; every call overwrites context, even after the instance exists.
     */
    public static synchronized SearchJobOffersRepository getInstance(Context appContext){
        context = appContext;
        if ( INSTANCE == null ) {
            INSTANCE = new SearchJobOffersRepository();
        }
        return INSTANCE;
    }

    /**
     * Paging and language go in the query string, and every other filter is a POST parameter from
     * getParams.
     */
    public void searchJobOffers(Response.Listener listener, Response.ErrorListener errorListener, final String searchText, final int idCountry, final int idState, final int idArea, final int idProfession, int offset, int num, final String lang, final String idAlert, final int onlyNewOffers, final String educationLevels, final String workDays) {
        String searchJobOfferURL = "https://api.jobsite.example/1.0/joboffers/search?offset=" + offset + "&num=" + num + "&lang=" + lang;
        GenericStringRequest searchJobOfferRequest = new GenericStringRequest(Request.Method.POST, searchJobOfferURL, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Numeric ids are sent only when greater than zero. For example, idCountry 0,
                // idState 12, idArea 0 and idProfession 0 add only idstate=12 besides search and
                // newoffers.
                params.put("search", searchText);
                if ( idCountry > 0 ) {
                    params.put("idcountry", idCountry + "");
                }
                if ( idState > 0 ) {
                    params.put("idstate", idState + "");
                }
                if ( idArea > 0 ) {
                    params.put("idarea", idArea + "");
                }
                if ( idProfession > 0 ) {
                    params.put("idprofession", idProfession + "");
                }
                // idAlert, educationLevels and workDays must be non-null because equals is called
                // on them. An empty string leaves the key out, and any other value is sent as
                // given.
                if ( !idAlert.equals("") ) {
                    params.put("idalerta", idAlert);
                }
                // newoffers is always present. It is "1" when onlyNewOffers is positive and an
                // empty string for 0 or a negative value, so onlyNewOffers 3 also sends "1".
                if ( onlyNewOffers > 0 ) {
                    params.put("newoffers", "1");
                }
                else{
                    params.put("newoffers", "");
                }
                if ( !educationLevels.equals("") ) {
                    params.put("nivelestudios", educationLevels);
                }
                if ( !workDays.equals("") ) {
                    params.put("jornadalaboral", workDays);
                }
                return params;
            }
        };
        RequestManager.getInstance().getRequestQueue().add(searchJobOfferRequest);
    }

    /**
     * userid goes in the path, and offset, num and lang go in the query string.
     */
    public void getFavoriteJobOffers(Response.Listener listener, Response.ErrorListener errorListener, String userid, int offset, int num, final String lang) {
        String getFavoriteJobOffersURL = "https://api.jobsite.example/1.0/users/" + userid + "/joboffers/favorites?offset=" + offset + "&num=" + num + "&lang=" + lang;
        GenericStringRequest favoriteJobOffersRequest = new GenericStringRequest(Request.Method.GET, getFavoriteJobOffersURL, listener, errorListener) {};
        RequestManager.getInstance().getRequestQueue().add(favoriteJobOffersRequest);
    }

    /**
     * Marks the offer as a favourite with an empty-parameter POST; the URL carries no user id.
     */
    public void addFavoriteJobOffer(Response.Listener listener, Response.ErrorListener errorListener, String jobofferId) {
        String addFavoriteJobOfferURL = "https://api.jobsite.example/1.0/joboffers/" + jobofferId + "/favorite/add";
        GenericStringRequest addFavoriteJobOfferRequest = new GenericStringRequest(Request.Method.POST, addFavoriteJobOfferURL, listener, errorListener){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        RequestManager.getInstance().getRequestQueue().add(addFavoriteJobOfferRequest);
    }

    /**
     * Mirrors addFavoriteJobOffer under /favorite/delete.
     */
    public void deleteFavoriteJobOffer(Response.Listener listener, Response.ErrorListener errorListener, String jobofferId) {
        String deleteFavoriteJobOfferURL = "https://api.jobsite.example/1.0/joboffers/" + jobofferId + "/favorite/delete";
        GenericStringRequest deleteFavoriteJobOfferRequest = new GenericStringRequest(Request.Method.POST, deleteFavoriteJobOfferURL, listener, errorListener){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        RequestManager.getInstance().getRequestQueue().add(deleteFavoriteJobOfferRequest);
    }

    /**
     * Fetches the workday options for lang, with no user or offer in the path.
     */
    public void getWorkdays(Response.Listener listener, Response.ErrorListener errorListener, String lang) {
        String getWorkdaysURL = "https://api.jobsite.example/1.0/workday?lang=" + lang;
        GenericStringRequest workdaysRequest = new GenericStringRequest(Request.Method.GET, getWorkdaysURL, listener, errorListener) {};
        RequestManager.getInstance().getRequestQueue().add(workdaysRequest);
    }

    /**
     * GETs the questions of one offer in the given language; answers go back through
     * answerJobOfferQuestions.
     */
    public void getJobOfferQuestions(Response.Listener listener, Response.ErrorListener errorListener, String jobOfferId, String language) {
        String getJobOfferQuestionsURL = "https://api.jobsite.example/1.0/joboffers/" + jobOfferId + "/questions?lang=" + language;
        GenericStringRequest getJobOfferQuestionsRequest = new GenericStringRequest(Request.Method.GET, getJobOfferQuestionsURL, listener, errorListener) {};
        RequestManager.getInstance().getRequestQueue().add(getJobOfferQuestionsRequest);
    }

    public void getJobOffer(Response.Listener listener, Response.ErrorListener errorListener, String offerId) {
        String getJobOfferURL = "https://api.jobsite.example/1.0/joboffers/" + offerId;
        GenericStringRequest getJobOfferRequest = new GenericStringRequest(Request.Method.GET, getJobOfferURL, listener, errorListener) {};
        RequestManager.getInstance().getRequestQueue().add(getJobOfferRequest);
    }

    /**
     * Applies to the offer with the chosen curriculum, sent as the form field idcurriculum.
     */
    public void applyJobOffer(Response.Listener listener, Response.ErrorListener errorListener, String offerId, final String curriculumId) {
        String applyJobOfferURL = "https://api.jobsite.example/1.0/joboffers/" + offerId + "/apply";
        GenericStringRequest applyJobOfferRequest = new GenericStringRequest(Request.Method.POST, applyJobOfferURL, listener, errorListener){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("idcurriculum", curriculumId);
                return params;
            }
        };
        RequestManager.getInstance().getRequestQueue().add(applyJobOfferRequest);
    }

    public void answerJobOfferQuestions(Response.Listener listener, Response.ErrorListener errorListener, String jobOfferId, String answerId, List<QuestionAnswer> questionAnswers) {
        final String answerJobOfferQuestionsURL = "https://api.jobsite.example/1.0/joboffers/" + jobOfferId + "/questions";
        final JSONArray answers = new JSONArray();

        // The body is built before the request is created. It holds idanswer,
        // numtotalquestionanswers (the list size as a string) and questionanswers, an array with
        // one object per list entry holding idquestion and idquestionanswer. For example, two
        // entries give numtotalquestionanswers "2" and a two-element array.
        JSONObject answerJobOffer = new JSONObject();
        // If anything in this block throws, the trace is printed and the request is still queued
        // with the fields added so far. A null list, for instance, leaves only idanswer.
        try{
            answerJobOffer.put("idanswer", answerId);
            answerJobOffer.put("numtotalquestionanswers", String.valueOf(questionAnswers.size()));
            for (int i=0; i<questionAnswers.size(); i++){
                JSONObject answer = new JSONObject();
                answer.put("idquestion", questionAnswers.get(i).getIdquestion());
                answer.put("idquestionanswer", questionAnswers.get(i).getIdquestionanswer());
                answers.put(answer);
            }
            answerJobOffer.put("questionanswers", answers);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        // The body is the answerJobOffer JSON. Volley's JsonRequest supplies getBody itself, so
        // the empty getParams map does not change what is sent.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, answerJobOfferQuestionsURL, answerJobOffer, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // This local takes its context from Trabajosandroid.getAppContext() and hides the
                // static field set by getInstance.
                Context context = Trabajosandroid.getAppContext();
                if ( RequestUtils.isUserLogged(context) ) {
                    headers.put(AppConstants.K_HEADER_TOKEN, RequestUtils.getLoggedUserToken(context));
                }
                headers.put(AppConstants.K_HEADER_APPVERSION, "");
                headers.put(AppConstants.K_HEADER_APIKEY, AppConstants.K_APIKEY);
                return headers;
            }
            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        RequestManager.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

}
