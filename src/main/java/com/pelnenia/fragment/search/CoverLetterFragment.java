/*
 * Lets the user write or pick a cover letter, attaches it to a job candidature, and then moves on
 * to attachments. onCreate requests the user's saved cover letters, and when any come back the
 * hidden coverlettersLayout is shown with an adapter over them. Pressing the button sends the edit
 * text's content with the offer's answer id and the stored user id. On success the user's
 * attachments are fetched: a non-empty list opens AttachmentFragment, and an empty one clears the
 * back stack and switches the bottom bar to candidatures. An expired token logs the user out.
 */
package com.pelnenia.fragment.search;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.activity.LoginActivity;
import com.pelnenia.activity.MainActivity;
import com.pelnenia.adapter.CoverletterRecyclerViewAdapter;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.fragment.BaseFragment;
import com.pelnenia.fragment.bottombar.BottomBarFragment;
import com.pelnenia.listener.response.CandidaturesResponseListener;
import com.pelnenia.listener.response.GenericVolleyResponseErrorListener;
import com.pelnenia.listener.response.MainCurriculumResponseListener;
import com.pelnenia.listener.response.ResponseError;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.Attachment;
import com.pelnenia.model.AttachmentResponse;
import com.pelnenia.model.Coverletter;
import com.pelnenia.model.CoverletterResponse;
import com.pelnenia.model.JobOffer;
import com.pelnenia.model.Result;
import com.pelnenia.repository.CandidaturesRepository;
import com.pelnenia.repository.CurriculumsRepository;
import com.pelnenia.utils.IOUtils;
import com.pelnenia.utils.ProgressDialogGenerator;
import com.pelnenia.utils.RequestUtils;

import java.util.List;

public class CoverLetterFragment extends BaseFragment {
    /**
     * Cached across onCreateView calls, so the same view tree is reused when the fragment returns
     * from the back stack.
     */
    View fragmentView;
    ProgressDialog loading;
    PreferenceManager preferenceManager;

    /**
     * Holds the cover letter text that the button checks and sends. It is assigned in
     * onCreateView.
     */
    public EditText coverletterEdittext;

    RelativeLayout coverlettersLayout;
    RecyclerView coverlettersRecyclerView;

    /**
     * Cover letters from a successful server response. The adapter is built from them only when
     * the list is non-empty.
     */
    List<Coverletter> arrayCoverletters;

    /**
     * Has to be set through setJobOffer before the button is pressed, since its answer id names
     * the candidature being improved.
     */
    JobOffer jobOffer;

    /**
     * Attachments fetched after the cover letter is accepted, then passed on to
     * AttachmentFragment.
     */
    List<Attachment> arrayAttachments;

    public static CoverLetterFragment newInstance() {

        return new CoverLetterFragment();
    }

    public void setJobOffer(JobOffer jobOffer){

        this.jobOffer = jobOffer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        preferenceManager = new PreferenceManager(Trabajosandroid.getAppContext());

        // Created before the cover letter request that follows, because that request shows it
        // right away.
        loading = ProgressDialogGenerator.generate(getActivity());

        //Load user cover letters
        getUserCoverletters();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_coverletter, container, false);
        }

        fragmentTitle = "Carta de presentación";

        Button addCoverletterButton = fragmentView.findViewById(R.id.add_coverletter_button);
        addCoverletterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only an exactly empty string is rejected. Text made only of spaces passes and is
                // sent.
                if(coverletterEdittext.getText().toString().equals("")){

                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Tienes que elegir una carta de presentación o escribir una nueva");
                }
                else{

                    improveCandidatureWithCoverletter();
                }
            }
        });

        // The saved letters section starts hidden and is shown only if getUserCoverletters returns
        // at least one letter.
        coverlettersLayout = fragmentView.findViewById(R.id.coverletters_layout);
        coverlettersLayout.setVisibility(View.GONE);

        coverlettersRecyclerView = fragmentView.findViewById(R.id.coverletters_recyclerview);
        // Uses the default vertical orientation, unlike the horizontal attachment list.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(Trabajosandroid.getAppContext());
        coverlettersRecyclerView.setLayoutManager(mLayoutManager);

        coverletterEdittext = fragmentView.findViewById(R.id.coverletter_note_text);
        // On every focus change, gained or lost, the text is scrolled back to its top-left corner.
        coverletterEdittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                System.out.println("!!!!! FOCUS");
                coverletterEdittext.scrollTo(0, 0);
            }
        });

        return fragmentView;
    }

    /**
     * Sends the typed text as the cover letter for the candidature of jobOffer's answer id, along
     * with a fixed label and the stored user id. Success chains into getUserAttachments, so the
     * two requests run one after the other.
     */
    private void improveCandidatureWithCoverletter(){

        loading.show();
        CandidaturesResponseListener<Result> candidaturesListenerResult = new CandidaturesResponseListener<Result>(Result.class, getActivity(), loading){
            @Override
            public void onCandidaturesSuccessfull(Result successResult) {
                // A response that arrives once the fragment has left its activity changes nothing.
                if (getActivity() == null) return;

                // OK moves on to the attachment step, and an invalid token logs the user out. Any
                // other value shows a retry message and leaves the typed text in place.
                int result = Integer.valueOf(successResult.getResult());
                if(result == AppConstants.K_API_RESPONSE_RESULT_OK){

                    // Attachments are requested only after the server accepts the letter, so the
                    // attachment step opens only after a successful send.
                    getUserAttachments();
                }
                else if(result == AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN){

                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "La sesión ha caducado");

                    // Clears the session before starting LoginActivity, and finishing the activity
                    // keeps back navigation from returning to it.
                    RequestUtils.logoutUser(getActivity());
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().finish();
                }
                else{

                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
                }
            }

            @Override
            public void onCandidaturesError(ResponseError error) {
                if (getActivity() == null) return;

                IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
            }
        };

        CandidaturesRepository.getInstance(getActivity()).improveCandidatureCoverletter(candidaturesListenerResult, new GenericVolleyResponseErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Closes the dialog opened at the start of this request before the generic Volley
                // handling runs.
                loading.dismiss();
                super.onErrorResponse(error);
            }
        }, preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID), jobOffer.getIdAnswer(), "carta de presentación", coverletterEdittext.getText().toString());
    }

    /**
     * Requests the user's attachments in the app language once a cover letter has been sent. The
     * result decides whether the flow goes on to AttachmentFragment or ends at the candidatures
     * tab.
     */
    private void getUserAttachments() {

        loading.show();
        MainCurriculumResponseListener<AttachmentResponse> mainCurriculumListenerResult = new MainCurriculumResponseListener<AttachmentResponse>(AttachmentResponse.class, getActivity(), loading) {
            @Override
            public void onGetMainCurriculumSuccessfull(AttachmentResponse successResult) {
                if (getActivity() == null) return;

                int result = Integer.valueOf(successResult.getResult());
                if (result == AppConstants.K_API_RESPONSE_RESULT_OK) {

                    arrayAttachments = successResult.getAttachments();
                    // At least one attachment opens the attachment step. For example, a response
                    // with 2 attachments replaces the frame with AttachmentFragment, while 0 ends
                    // the flow.
                    if(arrayAttachments.size() > 0){

                        // Set up before commit. setAttachments also creates the empty selection
                        // list that the new fragment's button reads.
                        AttachmentFragment attachmentFragment = new AttachmentFragment();
                        FragmentTransaction ft = ((MainActivity) getContext()).getSupportFragmentManager().beginTransaction();
                        attachmentFragment.setJobOffer(jobOffer);
                        attachmentFragment.setAttachments(arrayAttachments);
                        // Replaces the content frame and adds the transaction to the back stack,
                        // so back returns to this cover letter screen.
                        ft.replace(R.id.frame_layout, attachmentFragment);
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                    else{

                        ((MainActivity)getActivity()).getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        // After the line above pops every back stack entry, the bottom bar
                        // fragment is found by id and switched to the candidatures tab.
                        BottomBarFragment bottombarfragment = (BottomBarFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.bottombarfragment);
                        bottombarfragment.setTabAtPosition(BottomBarFragment.CANDIDATURES_POSITION);
                    }
                }
                else if (result == AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN){

                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "La sesión ha caducado");

                    RequestUtils.logoutUser(getActivity());
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().finish();
                }
                else {

                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
                }
            }

            @Override
            public void onGetMainCurriculumError(ResponseError error) {
                if (getActivity() == null) return;

                IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
            }
        };

        CurriculumsRepository.getInstance(getActivity()).getUserAttachments(mainCurriculumListenerResult, new GenericVolleyResponseErrorListener(getActivity()) {

            @Override
            public void onErrorResponse(VolleyError error) {

                loading.dismiss();
                super.onErrorResponse(error);
            }
        }, preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID), AppConstants.K_LANGUAGE);
    }

    /**
     * Fills the saved cover letter list. It is started from onCreate, while its callback writes to
     * coverlettersLayout and coverlettersRecyclerView, which onCreateView assigns.
     */
    private void getUserCoverletters() {

        loading.show();
        MainCurriculumResponseListener<CoverletterResponse> mainCurriculumListenerResult = new MainCurriculumResponseListener<CoverletterResponse>(CoverletterResponse.class, getActivity(), loading) {
            @Override
            public void onGetMainCurriculumSuccessfull(CoverletterResponse successResult) {
                if (getActivity() == null) return;

                int result = Integer.valueOf(successResult.getResult());
                if (result == AppConstants.K_API_RESPONSE_RESULT_OK) {

                    arrayCoverletters = successResult.getCoverletters();
                    // An empty list leaves the section hidden, and no adapter is set in that case.
                    if(arrayCoverletters.size() > 0){

                        coverlettersLayout.setVisibility(View.VISIBLE);
                        CoverletterRecyclerViewAdapter coverletterRecyclerViewAdapter = new CoverletterRecyclerViewAdapter(arrayCoverletters);
                        coverlettersRecyclerView.setAdapter(coverletterRecyclerViewAdapter);
                    }
                }
                else if (result == AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN){

                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "La sesión ha caducado");

                    RequestUtils.logoutUser(getActivity());
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().finish();
                }
                else {

                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
                }
            }

            @Override
            public void onGetMainCurriculumError(ResponseError error) {
                if (getActivity() == null) return;

                IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
            }
        };

        CurriculumsRepository.getInstance(getActivity()).getUserCoverLetters(mainCurriculumListenerResult, new GenericVolleyResponseErrorListener(getActivity()) {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Closes the dialog shown at the start of this method, so it does not stay up
                // after a failed call.
                loading.dismiss();
                super.onErrorResponse(error);
            }
        }, preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID), AppConstants.K_LANGUAGE);
    }
}
