/*
 * Shows one candidature (its offer title and company, signup date and a history list built from
 * it) and tells the server the candidature was viewed. The caller must pass the candidature
 * through setCandidature before the view is created, because onCreateView reads it. Each time the
 * view is created, onCreateView calls updateCandidatureAccessDate. That call sends the user id and
 * candidature id; on an answer it may log the user out, and it then refreshes the bottom bar
 * status. Tapping the title swaps in the job offer screen on the back stack.
 */
package com.pelnenia.fragment.candidaturas;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.activity.LoginActivity;
import com.pelnenia.adapter.CandidatureHistoryRecyclerViewAdapter;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.fragment.BaseFragment;
import com.pelnenia.fragment.bottombar.BottomBarFragment;
import com.pelnenia.fragment.search.SearchJobOffersFragment;
import com.pelnenia.listener.response.CandidaturesResponseListener;
import com.pelnenia.listener.response.GenericVolleyResponseErrorListener;
import com.pelnenia.listener.response.ResponseError;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.Candidature;
import com.pelnenia.model.Result;
import com.pelnenia.repository.CandidaturesRepository;
import com.pelnenia.utils.ProgressDialogGenerator;
import com.pelnenia.utils.RequestUtils;

public class CandidatureDetailFragment extends BaseFragment {

    /**
     * Root view inflated once and kept, so later onCreateView calls return the same view tree
     * instead of inflating again.
     */
    View fragmentView;

    RecyclerView candidatureHistoryRecyclerView;

    /**
     * Set by the caller through setCandidature; null when the system has recreated the screen.
     */
    Candidature candidature;

    PreferenceManager preferenceManager;

    public static CandidatureDetailFragment newInstance() {
        return new CandidatureDetailFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceManager = new PreferenceManager(Trabajosandroid.getAppContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates; the result stays in fragmentView for later calls.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_candidature_detail, container, false);
        }
        fragmentTitle = "Detalle de candidatura";
        // When the system recreates this screen no candidature is set again, and the activity
        // replaces it with the profile: there is nothing to show or to report.
        if (candidature == null)
            return fragmentView;

        // Set the adapter
        candidatureHistoryRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.candidature_detail_recyclerview);
        candidatureHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(Trabajosandroid.getAppContext()));
        // The adapter receives the candidature as it stands.
        candidatureHistoryRecyclerView.setAdapter(new CandidatureHistoryRecyclerViewAdapter(candidature));

        TextView txtjobTitle = fragmentView.findViewById(R.id.candidature_detail_title);
        TextView txtcompanyName = fragmentView.findViewById(R.id.candidature_detail_company);
        // Offer fields and the title tap are set only when the candidature carries an offer, so
        // showJobOfferDetail is reached only with a non-null offer.
        if (candidature != null && candidature.getJobOffer() != null) {
            txtjobTitle.setText(candidature.getJobOffer().getTitle());
            // Click on job title opens job offer
            txtjobTitle.setOnClickListener(v -> showJobOfferDetail());

            txtcompanyName.setText(candidature.getJobOffer().getCompanyname());
        }

        TextView txtdate = fragmentView.findViewById(R.id.candidature_detail_date);
        // The candidature is present here: without one the method has returned above.
        txtdate.setText("Inscrito el " + candidature.getDate());

        // Runs on every view creation, so coming back to this screen from the back stack sends the
        // access update again.
        updateCandidatureAccessDate();

        return fragmentView;
    }

    public void setCandidature(Candidature candidature) {
        this.candidature = candidature;
    }

    public void showJobOfferDetail() {
        // Replaces the content frame with the offer screen and puts the swap on the back stack, so
        // Back returns to this detail.
        SearchJobOffersFragment searchJobOffersFragment = new SearchJobOffersFragment();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        searchJobOffersFragment.setJobOffer(candidature.getJobOffer());
        transaction.replace(R.id.frame_layout, searchJobOffersFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void updateCandidatureAccessDate() {
        // A network failure closes this dialog in the error listener below; the dialog is also
        // handed to the response listener.
        final ProgressDialog loading = ProgressDialogGenerator.generate(getActivity());
        loading.show();

        // Success response listener
        CandidaturesResponseListener responseListener = new CandidaturesResponseListener<Result>(Result.class, getActivity(), loading) {

            @Override
            public void onCandidaturesSuccessfull(Result response) {
                // A screen left (or recreated) before the answer has no activity to update.
                if (CandidatureDetailFragment.this.getActivity() == null)
                    return;
                // Integer.valueOf parses the result text as a decimal integer and throws
                // NumberFormatException for any other text.
                int result = Integer.valueOf(response.getResult());
                // Only the invalid-token case acts: it clears user data, opens the login screen
                // and finishes the activity; success and any other code do nothing here.
                switch (result) {
                    /**** REQUEST SUCCESSFUL ****/
                    case AppConstants.K_API_RESPONSE_RESULT_OK:
                        break;
                    /**** REQUEST REJECTED. THE TOKEN/SESSION IS NOT VALID ****/
                    case AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN:
                        // We erase old user data
                        RequestUtils.logoutUser(CandidatureDetailFragment.this.getActivity());
                        // Call to LoginActivity
                        Intent intentLogin = new Intent(CandidatureDetailFragment.this.getActivity(), LoginActivity.class);
                        CandidatureDetailFragment.this.startActivity(intentLogin);
                        CandidatureDetailFragment.this.getActivity().finish();
                        break;
                    /**** REQUEST FAILED DUE TO UNKNOWN REASON ****/
                    default:
                        break;
                }

                // Refresh status on Bottom bar
                BottomBarFragment bottombarFragment = (BottomBarFragment)CandidatureDetailFragment.this.getActivity().getSupportFragmentManager().findFragmentById(R.id.bottombarfragment);
                // Runs after the switch whatever the result, including after the activity was told
                // to finish on an invalid token.
                bottombarFragment.getLoggedUserStatus();
            }

            @Override
            public void onCandidaturesError(ResponseError error) {
            }
        };

        // Error listener
        GenericVolleyResponseErrorListener errorListener = new GenericVolleyResponseErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismissed before the base listener handles the error, so the dialog does not
                // stay on screen.
                loading.dismiss();
                super.onErrorResponse(error);
            }
        };

        // Execute the request
        PreferenceManager preferenceManager = new PreferenceManager(Trabajosandroid.getAppContext());
        // The user id comes from stored preferences and goes out with candidature.getId(), so
        // candidature must be set here; onCreateView ensures this by returning early when it is
        // null.
        String userid = preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID);
        CandidaturesRepository repository = CandidaturesRepository.getInstance(Trabajosandroid.getAppContext());
        // Sends both ids to the repository; the answer comes back through responseListener on a
        // server reply or errorListener on a network failure.
        repository.updateUserCandidatureAccess(responseListener, errorListener, userid, candidature.getId());
    }

}
