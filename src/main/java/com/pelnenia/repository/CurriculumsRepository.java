/*
 * Builds HTTP requests to the main API for a user's curriculum data and adds them to the shared
 * queue. That data covers the main curriculum record, its experience, education and skill entries,
 * education level lists, cover letters, attachments and the profile photo. Each public method
 * composes a URL from the ids it is given and wraps it, with the caller's listener and error
 * listener, in a GenericStringRequest, or a MultipartRequest for the photo. It then adds that
 * request to the queue from RequestManager.getInstance(). Nothing is returned, and results arrive
 * only through the listeners once the queue runs the request. Reads use GET, while creates,
 * updates and deletes all use POST, with the action carried in the path, such as /update or
 * /delete.
 */
package com.pelnenia.repository;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.pelnenia.manager.RequestManager;
import com.pelnenia.request.GenericStringRequest;
import com.pelnenia.request.MultipartRequest;
import com.pelnenia.utils.MediaImporter;

import java.util.HashMap;
import java.util.Map;

public class CurriculumsRepository {

    /**
     * Shared instance, created lazily by getInstance. It holds no per-request state, because each
     * method builds a fresh request from its arguments.
     */
    public static CurriculumsRepository INSTANCE;
    /**
     * Set by every getInstance call, so it holds whichever context was passed most recently.
     */
    private static Context context;

    /**
     * Protected rather than private, so subclasses and classes in this package can still construct
     * instances.
     */
    protected CurriculumsRepository() {
        // Exists only to defeat instantiation.
    }

    /**
     * Synchronized so that two threads calling at once can't both see a null INSTANCE and create
     * two objects. The context argument replaces the stored one on every call, even when the
     * instance already exists.
     */
    public static synchronized CurriculumsRepository getInstance(Context appContext){
        context = appContext;
        if ( INSTANCE == null ) {
            INSTANCE = new CurriculumsRepository();
        }
        return INSTANCE;
    }

    /**
     * GETs /users/{userid}/curriculums/main. The response string goes to listener, and a failure
     * goes to errorListener. The empty braces make an anonymous subclass with no overrides.
     */
    public void getMainCurriculum(Response.Listener listener, Response.ErrorListener errorListener, String userid) {
        String getMainCurriculumURL = "https://api.jobsite.example/1.0/users/" + userid + "/curriculums/main";
        GenericStringRequest getCurriculumRequest = new GenericStringRequest(Request.Method.GET, getMainCurriculumURL, listener, errorListener) {};
        RequestManager.getInstance().getRequestQueue().add(getCurriculumRequest);
    }

    /**
     * POSTs a new curriculum for userid. The form parameters come from the overridden getParams,
     * which reads the captured arguments.
     */
    public void createUserCurriculum(Response.Listener listener, Response.ErrorListener errorListener, String userid, String name, String surname, String stateId, String cityId, String countryId, String phoneNumber, String birthDate) {
        String createUserCurriculumURL = "https://api.jobsite.example/1.0/users/" + userid + "/curriculums";
        GenericStringRequest createUserCurriculumRequest = new GenericStringRequest(Request.Method.POST, createUserCurriculumURL, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Keys are lowercase and differ from the argument names; for example, countryId is
                // sent as countryid and phoneNumber as phonenumber. A new map is built each time
                // getParams is called.
                Map<String, String> params = new HashMap<String, String>();
                params.put("name", name);
                params.put("surname", surname);
                params.put("countryid", countryId);
                params.put("stateid", stateId);
                params.put("cityid", cityId);
                params.put("phonenumber", phoneNumber);
                params.put("birthdate", birthDate);
                return params;
            }
        };
        RequestManager.getInstance().getRequestQueue().add(createUserCurriculumRequest);
    }

    /**
     * POSTs the same seven fields as createUserCurriculum to
     * .../curriculums/{curriculumId}/update. The argument order differs from that method: here it
     * is stateId, countryId, cityId, and there it is stateId, cityId, countryId. Switching between
     * the two calls without reordering the arguments sends the wrong ids under countryid and
     * cityid.
     */
    public void updateUserCurriculum(Response.Listener listener, Response.ErrorListener errorListener, String userid, String curriculumId, String name, String surname, String stateId, String countryId, String cityId, String phoneNumber, String birthDate) {
        String updateUserCurriculumURL = "https://api.jobsite.example/1.0/users/" + userid + "/curriculums/" + curriculumId + "/update";
        GenericStringRequest updateUserCurriculumRequest = new GenericStringRequest(Request.Method.POST, updateUserCurriculumURL, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("name", name);
                params.put("surname", surname);
                params.put("countryid", countryId);
                params.put("stateid", stateId);
                params.put("cityid", cityId);
                params.put("phonenumber", phoneNumber);
                params.put("birthdate", birthDate);
                return params;
            }
        };
        RequestManager.getInstance().getRequestQueue().add(updateUserCurriculumRequest);
    }

    /**
     * Removes one experience entry with a parameterless POST to
     * .../experience/{experienceId}/delete. The HTTP DELETE method is not used.
     */
    public void deleteCurriculumExperience(Response.Listener listener, Response.ErrorListener errorListener, String userid, String curriculumId, final String experienceId) {
        String deleteCurriculumExperienceURL = "https://api.jobsite.example/1.0/users/" + userid + "/curriculums/" + curriculumId + "/experience/" + experienceId + "/delete";
        GenericStringRequest deleteCurriculumExperienceRequest = new GenericStringRequest(Request.Method.POST, deleteCurriculumExperienceURL, listener, errorListener) {
        };
        RequestManager.getInstance().getRequestQueue().add(deleteCurriculumExperienceRequest);
    }

    /**
     * Creates or updates an experience entry depending on experienceId, and sends the same seven
     * fields either way.
     */
    public void saveCurriculumExperience(Response.Listener listener, Response.ErrorListener errorListener, String userid, String curriculumId, final String experienceId, final String job, final String company, final String startMonth, final String startYear, final String endMonth, final String endYear, final String actually) {
        String saveCurriculumExperienceURL = "";
        // An empty experienceId selects creation, and any other value selects update. For example,
        // curriculum 5 with experienceId "" posts to .../curriculums/5/experience, while
        // experienceId "17" posts to .../curriculums/5/experience/17/update. A null experienceId
        // throws NullPointerException here, before any request is queued.
        if ( !experienceId.equals("") ){
            saveCurriculumExperienceURL = "https://api.jobsite.example/1.0/users/" + userid + "/curriculums/" + curriculumId + "/experience/" + experienceId + "/update";
        }
        else{
            saveCurriculumExperienceURL = "https://api.jobsite.example/1.0/users/" + userid + "/curriculums/" + curriculumId + "/experience";
        }
        GenericStringRequest saveCurriculumExperienceRequest = new GenericStringRequest(Request.Method.POST, saveCurriculumExperienceURL, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // These keys are camelCase, such as startMonth and startYear, unlike the lowercase
                // keys of the curriculum methods. The actually value is passed through as given.
                params.put("job", job);
                params.put("company", company);
                params.put("startMonth", startMonth);
                params.put("startYear", startYear);
                params.put("endMonth", endMonth);
                params.put("endYear", endYear);
                params.put("actually", actually);
                return params;
            }
        };
        RequestManager.getInstance().getRequestQueue().add(saveCurriculumExperienceRequest);
    }

    /**
     * Follows the same pattern as deleteCurriculumExperience, for education entries: a
     * parameterless POST to .../education/{educationId}/delete.
     */
    public void deleteCurriculumEducation(Response.Listener listener, Response.ErrorListener errorListener, String userid, String curriculumId, final String educationId) {
        String deleteCurriculumEducationURL = "https://api.jobsite.example/1.0/users/" + userid + "/curriculums/" + curriculumId + "/education/" + educationId + "/delete";
        GenericStringRequest deleteCurriculumEducationRequest = new GenericStringRequest(Request.Method.POST, deleteCurriculumEducationURL, listener, errorListener) {
        };
        RequestManager.getInstance().getRequestQueue().add(deleteCurriculumEducationRequest);
    }

    public void saveCurriculumEducation(Response.Listener listener, Response.ErrorListener errorListener, String userid, String curriculumId, final String educationId, final String level, final String name, final String place, final String startYear, final String endYear, final String actually) {
        String saveCurriculumEducationURL = "";
        // Makes the same create-or-update choice as saveCurriculumExperience. An empty educationId
        // posts to .../education, any other value posts to .../education/{educationId}/update, and
        // null throws here. Education sends no month fields, only startYear and endYear.
        if ( !educationId.equals("") ){
            saveCurriculumEducationURL = "https://api.jobsite.example/1.0/users/" + userid + "/curriculums/" + curriculumId + "/education/" + educationId + "/update";
        }
        else{
            saveCurriculumEducationURL = "https://api.jobsite.example/1.0/users/" + userid + "/curriculums/" + curriculumId + "/education";
        }
        GenericStringRequest saveCurriculumEducationRequest = new GenericStringRequest(Request.Method.POST, saveCurriculumEducationURL, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("level", level);
                params.put("name", name);
                params.put("place", place);
                params.put("startYear", startYear);
                params.put("endYear", endYear);
                params.put("actually", actually);
                return params;
            }
        };
        RequestManager.getInstance().getRequestQueue().add(saveCurriculumEducationRequest);
    }

    /**
     * Fetches the education levels for the given language, with no user or curriculum in the path.
     * The language is appended as the lang query value.
     */
    public void getEducationLevels(Response.Listener listener, Response.ErrorListener errorListener, String language) {
        String getEducationLevelsURL = "https://api.jobsite.example/1.0/educationlevel?lang=" + language;
        GenericStringRequest getEducationLevelsRequest = new GenericStringRequest(Request.Method.GET, getEducationLevelsURL, listener, errorListener) {
        };
        RequestManager.getInstance().getRequestQueue().add(getEducationLevelsRequest);
    }

    /**
     * Adds one skill, sent as the single form field skill. Skills have only this add path and the
     * delete below, with no update URL.
     */
    public void saveCurriculumSkill(Response.Listener listener, Response.ErrorListener errorListener, String userid, String curriculumId, final String skill) {
        String saveCurriculumSkillURL = "https://api.jobsite.example/1.0/users/" + userid + "/curriculums/" + curriculumId + "/skills";
        GenericStringRequest saveCurriculumSkillRequest = new GenericStringRequest(Request.Method.POST, saveCurriculumSkillURL, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("skill", skill);
                return params;
            }
        };
        RequestManager.getInstance().getRequestQueue().add(saveCurriculumSkillRequest);
    }

    /**
     * Deletes a skill by id with a parameterless POST to .../skills/{skillId}/delete.
     */
    public void deleteCurriculumSkill(Response.Listener listener, Response.ErrorListener errorListener, String userid, String curriculumId, final String skillId) {
        String deleteSkillCurriculumURL = "https://api.jobsite.example/1.0/users/" + userid + "/curriculums/" + curriculumId + "/skills/" + skillId + "/delete";
        GenericStringRequest deleteSkillCurriculumRequest = new GenericStringRequest(Request.Method.POST, deleteSkillCurriculumURL, listener, errorListener) {};
        RequestManager.getInstance().getRequestQueue().add(deleteSkillCurriculumRequest);
    }

    /**
     * POSTs with no parameters to .../experience/update. Unlike the update path in
     * saveCurriculumExperience, this URL carries no experience id.
     */
    public void updateUserCurriculumWithoutExperience(Response.Listener listener, Response.ErrorListener errorListener, String userid, String curriculumId) {
        String updateUserCurriculumWithoutExperienceURL = "https://api.jobsite.example/1.0/users/" + userid + "/curriculums/" + curriculumId + "/experience/update";
        GenericStringRequest updateCurriculumRequest = new GenericStringRequest(Request.Method.POST, updateUserCurriculumWithoutExperienceURL, listener, errorListener) {};
        RequestManager.getInstance().getRequestQueue().add(updateCurriculumRequest);
    }

    /**
     * The education counterpart of the method above: a parameterless POST to .../education/update.
     */
    public void updateUserCurriculumWithoutEducation(Response.Listener listener, Response.ErrorListener errorListener, String userid, String curriculumId) {
        String updateUserCurriculumWithoutEducationURL = "https://api.jobsite.example/1.0/users/" + userid + "/curriculums/" + curriculumId + "/education/update";
        GenericStringRequest updateCurriculumRequest = new GenericStringRequest(Request.Method.POST, updateUserCurriculumWithoutEducationURL, listener, errorListener) {};
        RequestManager.getInstance().getRequestQueue().add(updateCurriculumRequest);
    }

    /**
     * GETs the cover letters for userid, with lang as the query value. getUserAttachments below
     * has the same shape under /attachments.
     */
    public void getUserCoverLetters(Response.Listener listener, Response.ErrorListener errorListener, String userid, final String lang) {
        String getCoverLettersURL = "https://api.jobsite.example/1.0/users/" + userid + "/coverletters?lang=" + lang;
        GenericStringRequest getCoverLettersRequest = new GenericStringRequest(Request.Method.GET, getCoverLettersURL, listener, errorListener) {};
        RequestManager.getInstance().getRequestQueue().add(getCoverLettersRequest);
    }

    public void getUserAttachments(Response.Listener listener, Response.ErrorListener errorListener, String userid, final String lang) {
        String getUserAttachmentsURL = "https://api.jobsite.example/1.0/users/" + userid + "/attachments?lang=" + lang;
        GenericStringRequest getUserAttachmentsRequest = new GenericStringRequest(Request.Method.GET, getUserAttachmentsURL, listener, errorListener) {};
        RequestManager.getInstance().getRequestQueue().add(getUserAttachmentsRequest);
    }

    /**
     * Uploads the profile photo as a multipart POST to .../curriculums/photo. The Bitmap is turned
     * into bytes by MediaImporter inside getByteData.
     */
    public void uploadUserPhoto(Response.Listener listener, Response.ErrorListener errorListener, String userid, final Bitmap photo ) {
        String uploadUserPhotoURL = "https://api.jobsite.example/1.0/users/" + userid + "/curriculums/photo";
        MultipartRequest uploadUserPhotoRequest = new MultipartRequest(Request.Method.POST, uploadUserPhotoURL, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // The part's field name is photo_stream, its file name is imagen.jpg, and its
                // declared type is image/jpeg.
                params.put("photo_stream", new MultipartRequest.DataPart("imagen" + ".jpg", MediaImporter.getFileDataFromBitmap(photo), "image/jpeg"));
                return params;
            }
        };
        RequestManager.getInstance().getRequestQueue().add(uploadUserPhotoRequest);
    }

}
