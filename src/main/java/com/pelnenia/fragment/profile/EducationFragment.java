/*
 * Presents a form for adding or editing one education entry of a curriculum, laid out as rows of a
 * CurriculumEducationRecyclerViewAdapter, and saves or deletes that entry through
 * CurriculumsRepository. The caller sets the editing flag, the education and the curriculum id
 * before the view is built, while onCreate already requests the education levels that fill the
 * list the adapter holds. On save, the field values are read back from view holders at fixed
 * adapter positions 1 to 5, checked by validateEducation, then sent with the user id from
 * preferences. A successful save or delete pops the whole back stack, and an invalid-token result
 * logs the user out and opens LoginActivity.
 */
package com.pelnenia.fragment.profile;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.activity.LoginActivity;
import com.pelnenia.adapter.CurriculumEducationRecyclerViewAdapter;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.fragment.BaseFragment;
import com.pelnenia.listener.response.GenericVolleyResponseErrorListener;
import com.pelnenia.listener.response.MainCurriculumResponseListener;
import com.pelnenia.listener.response.ResponseError;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.Education;
import com.pelnenia.model.EducationLevel;
import com.pelnenia.model.EducationLevelsResponse;
import com.pelnenia.model.MainCurriculumResponse;
import com.pelnenia.repository.CurriculumsRepository;
import com.pelnenia.utils.IOUtils;
import com.pelnenia.utils.ProgressDialogGenerator;
import com.pelnenia.utils.RequestUtils;

import java.util.ArrayList;
import java.util.List;

public class EducationFragment extends BaseFragment{

    /**
     * Sent with every save and delete request; must be set through setCurriculumId before either
     * runs.
     */
    String curriculumId;
    /**
     * Entry being edited; read only when isEditing is true, and must be non-null then, because
     * onCreateView and deleteEducation dereference it.
     */
    Education education;
    View fragmentView;
    RecyclerView educationRecyclerView;
    PreferenceManager preferenceManager;
    boolean isEditing;
    /**
     * This same list object is handed to the adapter, and getEducationLevels refills it in place,
     * so levels that arrive after the adapter is built are still seen through it.
     */
    List<EducationLevel> educationLevels = new ArrayList<>();
    /**
     * Level names in the same order as educationLevels, rebuilt on each successful levels
     * response.
     */
    List<String> educationLevelNames = new ArrayList<>();
    /**
     * Null until a level is picked or edit mode fills it from the stored entry; validateEducation
     * refuses to save while it is null.
     */
    EducationLevel selectedEducationLevel;

    public static EducationFragment newInstance(){
        return new EducationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for reading the stored user id that save and delete send.
        preferenceManager = new PreferenceManager(Trabajosandroid.getAppContext());
        // Started before any view exists, so the levels arrive asynchronously and may land after
        // the adapter is already built.
        getEducationLevels();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept across view recreation, for example when returning from the
        // back stack. The adapter is set only the first time, so the rows keep what the user typed
        // while the level picker was open; the listeners below are rebound every time.
        if(fragmentView == null){
            fragmentView = inflater.inflate(R.layout.fragment_education, container, false);
        }
        fragmentTitle = "Estudios";
        educationRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.education_recyclerview);
        // True only while this retained view has no adapter yet, which is the first time it is
        // built.
        boolean firstView = educationRecyclerView.getAdapter() == null;
        if(firstView){
            educationRecyclerView.setLayoutManager(new LinearLayoutManager(Trabajosandroid.getAppContext()));
        }

        Button deleteButton = (Button) fragmentView.findViewById(R.id.delete_education_button);

        // Builds the preselected level from the stored entry; the numeric level becomes text
        // through the string concatenation, so a stored level 3 becomes the id "3".
        if(isEditing && firstView){
            EducationLevel level = new EducationLevel();
            level.setLevelId(education.getLevel()+"");
            level.setName(education.getLevelname());
            selectedEducationLevel = level;
            educationRecyclerView.setAdapter(new CurriculumEducationRecyclerViewAdapter(education, isEditing, this, educationLevels));
            ((CurriculumEducationRecyclerViewAdapter)educationRecyclerView.getAdapter()).setSelectedEducationLevel(level);
        }
        // The delete button appears only when editing, and deleting asks for confirmation first.
        if(isEditing){
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IOUtils.createConfirmDialog(getActivity(), getString(R.string.curriculum_delete_education), "¿Estás seguro de eliminar el estudio?", getString(R.string.curriculum_delete_education), "Cancelar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            deleteEducation();
                        }
                    });
                }
            });
        }else{
            deleteButton.setVisibility(View.GONE);
            if(firstView){
                // Adding uses a null education, so the adapter starts with empty rows.
                educationRecyclerView.setAdapter(new CurriculumEducationRecyclerViewAdapter(null, isEditing, this, educationLevels));
            }
        }

        Button saveButton = (Button) fragmentView.findViewById(R.id.education_save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // saveEducation runs only when validation passes, and it looks the row holders up
                // again on its own.
                if(validateEducation()){
                    saveEducation();
                }
            }
        });

        return fragmentView;
    }

    /**
     * Must be called before onCreateView, which decides the mode and the delete button from this
     * flag.
     */
    public void setIsEditing(boolean isEditing){
        this.isEditing = isEditing;
    }

    /**
     * Must be called before onCreateView when editing, because that reads the level and name from
     * it.
     */
    public void setEducation(Education education){
        this.education = education;
    }

    public void setCurriculumId(String curriculumId){
        this.curriculumId = curriculumId;
    }

    /**
     * Returns true only when every check passes; on the first failing rule, in the order level,
     * degree, center, start year, end year, it shows one error dialog and returns false.
     */
    public boolean validateEducation(){
        boolean ret = true;

        // findViewHolderForAdapterPosition gives null for a row that isn't currently laid out; the
        // casts rely on row 3 being the switch, 4 and 5 the date rows, and 1 and 2 the text rows.
        CurriculumEducationRecyclerViewAdapter.SwitchViewHolder switchViewHolder =  (CurriculumEducationRecyclerViewAdapter.SwitchViewHolder)educationRecyclerView.findViewHolderForAdapterPosition(3);
        CurriculumEducationRecyclerViewAdapter.DateCalendarViewHolder endYear =  (CurriculumEducationRecyclerViewAdapter.DateCalendarViewHolder)educationRecyclerView.findViewHolderForAdapterPosition(5);
        CurriculumEducationRecyclerViewAdapter.ItemViewHolder degreName = (CurriculumEducationRecyclerViewAdapter.ItemViewHolder)educationRecyclerView.findViewHolderForAdapterPosition(1);
        CurriculumEducationRecyclerViewAdapter.ItemViewHolder centerName = (CurriculumEducationRecyclerViewAdapter.ItemViewHolder)educationRecyclerView.findViewHolderForAdapterPosition(2);
        CurriculumEducationRecyclerViewAdapter.DateCalendarViewHolder startYear =  (CurriculumEducationRecyclerViewAdapter.DateCalendarViewHolder)educationRecyclerView.findViewHolderForAdapterPosition(4);


        if(selectedEducationLevel == null){
            ret = false;
            IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "El nivel de estudios es obligatorio");
            return ret;
        }

        // A missing row makes validation fail without showing any dialog.
        if(switchViewHolder == null || endYear == null || degreName == null || centerName == null || startYear == null){
            ret = false;
            return ret;
        }

        boolean isCurrent = switchViewHolder.optionSwitch.isChecked();
        String finalDate = "";

        // 1 means the study is still in progress, 0 means it has ended.
        int actually = isCurrent ? 1 : 0;
        if(actually < 1){
            try{
                // The end-year row's value copied as text, used only when the study has ended.
                finalDate = String.valueOf(endYear.year);
            }catch(Exception ex){
            }
        }else{
            // "0" stands for the end year of a study still in progress, matching what
            // saveEducation sends.
            finalDate = "0";
        }
        
        // Levels with ids 6 and 7 may have an empty degree; any other level needs one. parseInt
        // throws if the level id isn't numeric.
        if(Integer.parseInt(selectedEducationLevel.getLevelId()) != 6 && Integer.parseInt(selectedEducationLevel.getLevelId()) != 7 && degreName.itemContent.getText().toString().equals("")){
            ret = false;
            IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "La titulación es obligatoria");
        }
        else if(centerName.itemContent.getText().toString().equals("")){
            ret = false;
            IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "El centro es obligatorio");
        }
        else if(String.valueOf(startYear.year).equals("")){
            ret = false;
            IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "La fecha de inicio es obligatoria");
        }
        else if(actually < 1 && finalDate.equals("")){
            ret = false;
            IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "La fecha de fin es obligatoria");
        }

        return ret;
    }

    /**
     * Shows a progress dialog, builds the result listener, reads the row values and sends them;
     * the network-error listener dismisses the dialog itself before the shared handling.
     */
    public void saveEducation(){
        ProgressDialog progressDialog = ProgressDialogGenerator.generate(getActivity());
        progressDialog.show();

        MainCurriculumResponseListener currCurriculumResponseListener = new MainCurriculumResponseListener<MainCurriculumResponse>(MainCurriculumResponse.class, Trabajosandroid.getAppContext(), progressDialog){
            @Override
            public void onGetMainCurriculumSuccessfull(MainCurriculumResponse response) {
                // The result arrives as text and is parsed into the integer code compared below.
                int result = Integer.valueOf(response.getResult());
                // 0 is success. It pops the whole back stack.
                if(result == AppConstants.K_API_RESPONSE_RESULT_OK){
                    getActivity().getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }else{
                    // An expired session shows a message, logs the user out, starts LoginActivity
                    // and finishes the current activity.
                    if (result == AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN) {
                        IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "La sesión ha caducado");
                        RequestUtils.logoutUser(Trabajosandroid.getAppContext());
                        Intent loginintent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(loginintent);
                        getActivity().finish();
                    }else if(result == AppConstants.K_API_RESPONSE_RESULT_EDUCATION_LEVEL_ERROR){
                        IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "El nivel de estudios no es correcto");
                    }else if(result == AppConstants.K_API_RESPONSE_RESULT_EDUCATION_NAME_ERROR){
                        IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "La titulación no es correcta");
                    }else if(result == AppConstants.K_API_RESPONSE_RESULT_EDUCATION_CENTER_ERROR){
                        IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "El centro no es correcto");
                    }else if(result == AppConstants.K_API_RESPONSE_RESULT_EDUCATION_STARTYEAR_ERROR){
                        IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "El año de inicio no es correcto");
                    }else if(result == AppConstants.K_API_RESPONSE_RESULT_EDUCATION_ENDYEAR_ERROR){
                        IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "El año de fin no es correcto");
                    }else if(result == AppConstants.K_API_RESPONSE_RESULT_EDUCATION_ACTUALLY_ERROR){
                        IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "El valor de cursando actualmente no es correcto");
                    }else if(result == AppConstants.K_API_RESPONSE_RESULT_EDUCATION_DATE_ERROR){
                        IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "La fecha de inicio del estudio no puede ser posterior a la fecha de fin del estudio");
                    }else{
                        IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
                    }
                }
            }

            @Override
            public void onGetMainCurriculumError(ResponseError error) {
                // Errors reported through the listener show the generic message.
                IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
            }
        };

        // Stays empty when adding; it is filled only when editing and an education is set.
        String educationId = "";
        if(isEditing){
            if(education != null){
                educationId = education.getEducationId();
            }
        }

        CurriculumEducationRecyclerViewAdapter.SwitchViewHolder switchViewHolder =  (CurriculumEducationRecyclerViewAdapter.SwitchViewHolder)educationRecyclerView.findViewHolderForAdapterPosition(3);
        CurriculumEducationRecyclerViewAdapter.DateCalendarViewHolder endYear =  (CurriculumEducationRecyclerViewAdapter.DateCalendarViewHolder)educationRecyclerView.findViewHolderForAdapterPosition(5);
        CurriculumEducationRecyclerViewAdapter.ItemViewHolder degreName = (CurriculumEducationRecyclerViewAdapter.ItemViewHolder)educationRecyclerView.findViewHolderForAdapterPosition(1);
        CurriculumEducationRecyclerViewAdapter.ItemViewHolder centerName = (CurriculumEducationRecyclerViewAdapter.ItemViewHolder)educationRecyclerView.findViewHolderForAdapterPosition(2);
        CurriculumEducationRecyclerViewAdapter.DateCalendarViewHolder startYear =  (CurriculumEducationRecyclerViewAdapter.DateCalendarViewHolder)educationRecyclerView.findViewHolderForAdapterPosition(4);

        // Without the switch or end-year row laid out, nothing is sent.
        if(switchViewHolder == null || endYear == null){
            return;
        }

        boolean isCurrent = switchViewHolder.optionSwitch.isChecked();
        
        int actually = isCurrent ? 1 : 0;
        // An education still in progress is sent with "0" as its end year
        String finalDate = actually < 1 ? endYear.year : "0";

        
        // Also returns without sending if a text or start-year row isn't laid out.
        if(degreName == null || centerName == null || startYear == null){
            return;
        }

        // Arguments go as user id, curriculum id, education id, level id, degree, center, start
        // year, end year, in-progress flag; for example, a study still in progress sends "0" as
        // the end year and "1" as the flag.
        CurriculumsRepository.getInstance(getActivity()).saveCurriculumEducation(currCurriculumResponseListener, new GenericVolleyResponseErrorListener(getActivity()){
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                super.onErrorResponse(error);
            }
        }, preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID), curriculumId, educationId, selectedEducationLevel.getLevelId(), degreName.itemContent.getText().toString(), centerName.itemContent.getText().toString(), startYear.year, finalDate, String.valueOf(actually));
    }

    /**
     * Removes the entry being edited, so education must be set; the result handling mirrors
     * saveEducation except that every other error code gets the generic message.
     */
    public void deleteEducation(){
        ProgressDialog progressDialog = ProgressDialogGenerator.generate(getActivity());
        progressDialog.show();

        MainCurriculumResponseListener currCurriculumResponseListener = new MainCurriculumResponseListener<MainCurriculumResponse>(MainCurriculumResponse.class, Trabajosandroid.getAppContext(), progressDialog){
            @Override
            public void onGetMainCurriculumSuccessfull(MainCurriculumResponse response) {
                int result = Integer.valueOf(response.getResult());
                // Success pops the whole back stack, the same as after saving.
                if(result == AppConstants.K_API_RESPONSE_RESULT_OK){
                    getActivity().getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }else{
                    if (result == AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN) {
                        IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "La sesión ha caducado");
                        RequestUtils.logoutUser(getActivity());
                        Intent loginintent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(loginintent);
                        getActivity().finish();
                    }else{
                        IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
                    }
                }
            }

            @Override
            public void onGetMainCurriculumError(ResponseError error) {
                IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
            }
        };

        CurriculumsRepository.getInstance(getActivity()).deleteCurriculumEducation(currCurriculumResponseListener, new GenericVolleyResponseErrorListener(getActivity()){
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                super.onErrorResponse(error);
            }
        }, preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID), curriculumId, education.getEducationId());
    }

    /**
     * No progress dialog is passed, so loading the levels shows no spinner.
     */
    public void getEducationLevels(){
        MainCurriculumResponseListener currCurriculumResponseListener = new MainCurriculumResponseListener<EducationLevelsResponse>(EducationLevelsResponse.class, Trabajosandroid.getAppContext(), null){
            @Override
            public void onGetMainCurriculumSuccessfull(EducationLevelsResponse response) {
                int result = Integer.valueOf(response.getResult());
                if(result == AppConstants.K_API_RESPONSE_RESULT_OK){
                    // Clearing and refilling keeps the list object the adapter already holds.
                    educationLevels.clear();
                    educationLevels.addAll(response.getEducationlevels());

                    educationLevelNames.clear();
                    for(int i = 0; i < response.getEducationlevels().size(); i++){
                        educationLevelNames.add(response.getEducationlevels().get(i).getName());
                    }
                }else{
                    // Only an expired session is reported; other result codes leave the lists
                    // unchanged.
                    if (result == AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN) {
                        IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "La sesión ha caducado");
                        RequestUtils.logoutUser(getActivity());
                        Intent loginintent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(loginintent);
                        getActivity().finish();
                    }
                }
            }

            // Failures are ignored here, so the lists keep their previous content, which is empty
            // on the first load.
            @Override
            public void onGetMainCurriculumError(ResponseError error) {
            }
        };

        CurriculumsRepository.getInstance(getActivity()).getEducationLevels(currCurriculumResponseListener, new GenericVolleyResponseErrorListener(getActivity()){
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }, AppConstants.K_LANGUAGE);
    }

    /**
     * Keeps the fragment's selection and the adapter's in step; the adapter must already be set,
     * so this works only after onCreateView has run.
     */
    public void setSelectedEducationLevel(EducationLevel level){
        selectedEducationLevel = level;

        ((CurriculumEducationRecyclerViewAdapter)educationRecyclerView.getAdapter()).setSelectedEducationLevel(level);
    }
}
