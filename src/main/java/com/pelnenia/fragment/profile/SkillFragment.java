/*
 * Adds one skill to a curriculum. The list uses CurriculumSkillRecyclerViewAdapter, and the save
 * button sends the text of its first row, together with the stored user id and the curriculum id
 * set through setCurriculumId, to CurriculumsRepository. On an OK result every back-stack entry is
 * popped. An expired session logs the user out and opens login, and other failures show a generic
 * error dialog. A progress dialog stays on screen while the request runs.
 */
package com.pelnenia.fragment.profile;

import android.app.ProgressDialog;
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
import com.pelnenia.adapter.CurriculumSkillRecyclerViewAdapter;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.fragment.BaseFragment;
import com.pelnenia.listener.response.GenericVolleyResponseErrorListener;
import com.pelnenia.listener.response.MainCurriculumResponseListener;
import com.pelnenia.listener.response.ResponseError;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.MainCurriculumResponse;
import com.pelnenia.repository.CurriculumsRepository;
import com.pelnenia.utils.IOUtils;
import com.pelnenia.utils.ProgressDialogGenerator;
import com.pelnenia.utils.RequestUtils;

public class SkillFragment extends BaseFragment {

    PreferenceManager                       preferenceManager;
    View                                    fragmentView;
    RecyclerView                            skillRecyclerView;
    /**
     * Null unless setCurriculumId is called before saving; it is passed to the repository
     * unchanged.
     */
    String                                  curriculumId;

    public static SkillFragment newInstance() { return new SkillFragment(); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferenceManager = new PreferenceManager(Trabajosandroid.getAppContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_skill, container, false);
        }

        fragmentTitle     = "Añadir habilidad";
        skillRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.skill_recyclerview);

        skillRecyclerView.setLayoutManager(new LinearLayoutManager(Trabajosandroid.getAppContext()));
        // The adapter takes no data. Its row at position 0 holds the text that saveSkill reads.
        skillRecyclerView.setAdapter(new CurriculumSkillRecyclerViewAdapter());

        Button mSkillSaveButton = (Button) fragmentView.findViewById(R.id.skill_save_button);

        mSkillSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSkill();
            }
        });

        return fragmentView;
    }

    public void setCurriculumId(String curriculumId) {
        this.curriculumId = curriculumId;
    }

    //Json Calls-----------------------------------------------

    public void saveSkill() {

        final ProgressDialog loading = ProgressDialogGenerator.generate(getActivity());
        loading.show();

        MainCurriculumResponseListener mainCvResponseListener = new MainCurriculumResponseListener<MainCurriculumResponse>(MainCurriculumResponse.class, Trabajosandroid.getAppContext(), loading) {
            @Override
            public void onGetMainCurriculumSuccessfull(MainCurriculumResponse curriculumResponse) {
                // A non-numeric result string makes Integer.valueOf throw NumberFormatException.
                int result = Integer.valueOf(curriculumResponse.getResult());

                // On success, with POP_BACK_STACK_INCLUSIVE, removes every back-stack entry.
                if(result == AppConstants.K_API_RESPONSE_RESULT_OK)
                    getActivity().getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                else if(result == AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN) {
                    // Clears the session using the application context, then opens LoginActivity
                    // and finishes the hosting activity.
                    IOUtils.createErrorDialog(getActivity(),getString(R.string.alert_title),"La sesión ha caducado");
                    RequestUtils.logoutUser(Trabajosandroid.getAppContext());
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().finish();
                }
                else
                    IOUtils.createErrorDialog(getActivity(),getString(R.string.alert_title),"Ha ocurrido un error. Inténtalo más tarde.");
            }

            // Shows the generic error dialog for a ResponseError.
            @Override
            public void onGetMainCurriculumError(ResponseError responseError) {
                IOUtils.createErrorDialog(getActivity(),getString(R.string.alert_title),"Ha ocurrido un error. Inténtalo más tarde.");
            }
        };

        // Transport failures bypass the response listener, so the progress dialog is dismissed
        // here before the parent handles the error.
        GenericVolleyResponseErrorListener volleyErrorListener = new GenericVolleyResponseErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                super.onErrorResponse(error); // Parent class method.
            }
        };

        CurriculumsRepository curriculumsRepository = CurriculumsRepository.getInstance(getActivity());

        // findViewHolderForAdapterPosition returns null when no holder is bound to position 0, for
        // example when the row has not been laid out yet.
        CurriculumSkillRecyclerViewAdapter.ItemViewHolder skillViewHolder = (CurriculumSkillRecyclerViewAdapter.ItemViewHolder) skillRecyclerView.findViewHolderForAdapterPosition(0);

        // Arguments in order: response listener, error listener, stored user id, curriculumId,
        // then the trimmed-as-typed skill text from row 0.
        curriculumsRepository.saveCurriculumSkill(mainCvResponseListener, volleyErrorListener, preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID), curriculumId, skillViewHolder.itemContent.getText().toString());
    }
}
