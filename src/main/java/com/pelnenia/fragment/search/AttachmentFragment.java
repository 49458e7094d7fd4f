/*
 * Lists the attachments the caller hands in, in a horizontal RecyclerView, and lets the user add
 * the chosen ones to an existing job candidature. The caller passes the job offer and attachment
 * list through setJobOffer and setAttachments before the view is created. Pressing the button
 * sends selectedArrayAttachments through CandidaturesRepository, together with the offer's answer
 * id and the stored user id. When nothing is selected, or after the server answers OK, the whole
 * back stack is popped and the bottom bar switches to its candidatures tab. A server answer of
 * expired token logs the user out and opens the login screen.
 */
package com.pelnenia.fragment.search;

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
import com.pelnenia.activity.MainActivity;
import com.pelnenia.adapter.AttachmentRecyclerViewAdapter;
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
import com.pelnenia.model.JobOffer;
import com.pelnenia.model.Result;
import com.pelnenia.repository.CandidaturesRepository;
import com.pelnenia.repository.CurriculumsRepository;
import com.pelnenia.utils.IOUtils;
import com.pelnenia.utils.ProgressDialogGenerator;
import com.pelnenia.utils.RequestUtils;

import java.util.ArrayList;
import java.util.List;

public class AttachmentFragment extends BaseFragment {
    /**
     * Inflated once and then kept, so when the fragment comes back from the back stack it reuses
     * the same view tree instead of inflating again.
     */
    View fragmentView;
    /**
     * Progress dialog shown while a request runs. It is created in onCreate, handed to the
     * response listeners and dismissed by the Volley error handler.
     */
    ProgressDialog loading;
    PreferenceManager preferenceManager;

    public Button addAttachmentButton;
    RecyclerView attachmentsRecyclerView;

    /**
     * Attachments the adapter displays. The list is read only when the view is created, so
     * assigning a new list to this field later does not change what is on screen.
     */
    List<Attachment> arrayAttachments;

    JobOffer jobOffer;

    /**
     * Values sent to the server as the attachments to add. setAttachments recreates the list empty
     * on each call, and its size decides what the button does.
     */
    public List<String> selectedArrayAttachments;

    public static AttachmentFragment newInstance() {

        return new AttachmentFragment();
    }

    public void setJobOffer(JobOffer jobOffer){

        this.jobOffer = jobOffer;
    }

    /**
     * Stores the list for the adapter and resets the selection to an empty list. It must run
     * before onCreateView and before the button can be pressed, because both read what it sets.
     */
    public void setAttachments(List<Attachment> arrayAttachments){

        this.arrayAttachments = arrayAttachments;
        selectedArrayAttachments = new ArrayList<>();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        preferenceManager = new PreferenceManager(Trabajosandroid.getAppContext());

        // Built from getActivity(), so it needs the fragment to be attached, which is already true
        // when onCreate runs.
        loading = ProgressDialogGenerator.generate(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates only on the first call. Later calls reuse the cached view and only wire the
        // button and the list again.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_attachment, container, false);
        }

        fragmentTitle = "Mejora tu candidatura - Adjunto";

        addAttachmentButton = fragmentView.findViewById(R.id.add_attachment_button);
        addAttachmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With at least one selected attachment the request is sent. With a size of 0 the
                // screen is left at once without any request.
                if(selectedArrayAttachments.size() > 0){

                    improveCandidatureWithAttachment();
                }
                else{

                    ((MainActivity)getActivity()).getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    // The line above pops every back stack entry (a null name with the inclusive
                    // flag). The bottom bar fragment is then found by id and switched to the
                    // candidatures tab.
                    BottomBarFragment bottombarfragment = (BottomBarFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.bottombarfragment);
                    bottombarfragment.setTabAtPosition(BottomBarFragment.CANDIDATURES_POSITION);
                }
            }
        });

        attachmentsRecyclerView = fragmentView.findViewById(R.id.attachments_recyclerview);
        // The adapter keeps the list reference held at this moment, so arrayAttachments has to be
        // set already or the adapter receives null.
        AttachmentRecyclerViewAdapter attachmentRecyclerViewAdapter = new AttachmentRecyclerViewAdapter(arrayAttachments);
        attachmentsRecyclerView.setAdapter(attachmentRecyclerViewAdapter);
        // Horizontal and not reversed, so the attachments scroll sideways from the start of the
        // list.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(Trabajosandroid.getAppContext(), LinearLayoutManager.HORIZONTAL, false);
        attachmentsRecyclerView.setLayoutManager(mLayoutManager);

        return fragmentView;
    }

    /**
     * Sends the selected attachments for the candidature named by jobOffer's answer id. It shows
     * the progress dialog first, and the listener and the error handler below are the paths that
     * end the request.
     */
    private void improveCandidatureWithAttachment(){

        loading.show();
        CandidaturesResponseListener<Result> candidaturesListenerResult = new CandidaturesResponseListener<Result>(Result.class, getActivity(), loading){
            @Override
            public void onCandidaturesSuccessfull(Result successResult) {

                // The result code has three outcomes. OK goes to the candidatures tab, an invalid
                // token forces a logout, and any other value shows a retry message and keeps the
                // user on this screen.
                int result = Integer.valueOf(successResult.getResult());
                if(result == AppConstants.K_API_RESPONSE_RESULT_OK){

                    ((MainActivity)getActivity()).getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    BottomBarFragment bottombarfragment = (BottomBarFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.bottombarfragment);
                    bottombarfragment.setTabAtPosition(BottomBarFragment.CANDIDATURES_POSITION);
                }
                else if(result == AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN){

                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "La sesión ha caducado");

                    // Clears the session, opens the login screen, then finishes the current
                    // activity so back navigation does not return to it.
                    RequestUtils.logoutUser(getActivity());
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().finish();
                }
                else{

                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "No se ha podido enviar el adjunto. Inténtalo más tarde.");
                }
            }

            @Override
            public void onCandidaturesError(ResponseError error) {

            }
        };

        CandidaturesRepository.getInstance(getActivity()).improveCandidatureAttachment(candidaturesListenerResult, new GenericVolleyResponseErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Dismisses before delegating, so the dialog shown at the start of the request
                // does not stay up after a Volley error.
                loading.dismiss();
                super.onErrorResponse(error);
            }
        }, preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID), jobOffer.getIdAnswer(), selectedArrayAttachments);
    }

    private void getUserAttachments() {

        loading.show();
        MainCurriculumResponseListener<AttachmentResponse> mainCurriculumListenerResult = new MainCurriculumResponseListener<AttachmentResponse>(AttachmentResponse.class, getActivity(), loading) {
            @Override
            public void onGetMainCurriculumSuccessfull(AttachmentResponse successResult) {

                int result = Integer.valueOf(successResult.getResult());
                if (result == AppConstants.K_API_RESPONSE_RESULT_OK) {

                    arrayAttachments = successResult.getAttachments();
                    if(arrayAttachments.size() <= 0){

                        ((MainActivity)getActivity()).getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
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
}
