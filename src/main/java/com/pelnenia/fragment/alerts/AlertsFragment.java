/*
 * Shows the signed-in user's alerts as a list and leads to alert creation. If setAlert was called
 * before onCreate, onCreate instead replaces this screen with that alert's offers. onCreateView
 * clears alertsLoaded each time it builds the screen, so the following onResume fetches the list
 * once. A non-empty answer fills the RecyclerView, an empty one swaps in the creation form without
 * a back stack entry, and an expired session logs the user out and opens the login screen.
 */
package com.pelnenia.fragment.alerts;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.activity.LoginActivity;
import com.pelnenia.activity.MainActivity;
import com.pelnenia.adapter.AlertRecyclerViewAdapter;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.fragment.BaseFragment;
import com.pelnenia.listener.response.AlertsResponseListener;
import com.pelnenia.listener.response.GenericVolleyResponseErrorListener;
import com.pelnenia.listener.response.ResponseError;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.Alert;
import com.pelnenia.model.AlertResponse;
import com.pelnenia.repository.AlertsRepository;
import com.pelnenia.utils.IOUtils;
import com.pelnenia.utils.ProgressDialogGenerator;
import com.pelnenia.utils.RequestUtils;

import java.util.List;

public class AlertsFragment extends BaseFragment {
    RecyclerView alertsRecyclerView;
    PreferenceManager preferenceManager;
    /**
     * Alert to open straight away; it only takes effect if set through setAlert before onCreate
     * runs.
     */
    Alert selectedAlert;
    /**
     * Set as soon as the request is sent, not on success, so onResume fetches at most once per
     * view even if the request fails. A new view (e.g. back from a deleted alert) fetches again.
     */
    boolean alertsLoaded = false;
    private FirebaseAnalytics mFirebaseAnalytics;

    public AlertsFragment() {
        // Required empty public constructor
    }

    public static AlertsFragment newInstance() {
        return (new AlertsFragment());
    }

    /**
     * Inflated once and reused, so returning from the back stack keeps the same view tree.
     */
    View fragmentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Supplies the stored user id for the alerts request.
        preferenceManager = new PreferenceManager(Trabajosandroid.getAppContext());
        // Any exception thrown in this block, the transaction included, is caught and ignored,
        // leaving this fragment as the plain alert list.
        try {
            // Throws when no alert has been selected, skipping the navigation below
            selectedAlert.getArea();
            selectedAlert.getCountry();
            selectedAlert.getIdalert();
            selectedAlert.getProfession();
            selectedAlert.getState();
            if (selectedAlert != null) {
                AlertOffersFragment alertOffersFragment = new AlertOffersFragment();
                FragmentTransaction fragmentTransaction = ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction();
                alertOffersFragment.setAlert(selectedAlert);
                // The offers screen replaces this one in frame_layout; the back stack entry lets
                // back return to the list.
                fragmentTransaction.replace(R.id.frame_layout, alertOffersFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        }
        catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_alerts, container, false);
        }
        fragmentTitle = "Mis alertas";
        alertsLoaded = false;
        alertsRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.alertas_recyclerview);
        alertsRecyclerView.setLayoutManager(new LinearLayoutManager(Trabajosandroid.getAppContext()));

        FloatingActionButton createAlertFab = (FloatingActionButton) fragmentView.findViewById(R.id.createalert);
        createAlertFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the creation form with a back stack entry, so back returns to the list.
                showCreateAlertFragment();
            }
        });

        // Report the current screen to FirebaseAnalytics
        FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), "Alertas", null);

        return (fragmentView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs when coming back with the same view still shown, but then
        // alertsLoaded is still set and nothing is fetched.
        if (!alertsLoaded) {
            loadAlertsList();
        }
    }

    public void setAlert(Alert alert) {
        selectedAlert = alert;
    }

    /**
     * Fetches every alert in a single request (from the first, up to 1000 items) for the user id
     * stored in preferences.
     */
    private void loadAlertsList() {
        // Loading Dialog
        final ProgressDialog loading = ProgressDialogGenerator.generate(getActivity());
        // The same dialog goes to the response listener and to the Volley error listener, which
        // dismisses it.
        loading.show();

        // Alerts List Request Listener
        AlertsResponseListener<AlertResponse> responseListener = new AlertsResponseListener<AlertResponse>(AlertResponse.class, Trabajosandroid.getAppContext(), loading) {
            @Override
            public void onAlertsSuccessfull(AlertResponse alertResponse) {
                // Check its result. If the service returned a 0, the service worked fine
                int result = Integer.valueOf(alertResponse.getResult());
                // The result arrives as a string; Integer.valueOf throws NumberFormatException if
                // it is not numeric.
                switch (result) {
                    case AppConstants.K_API_RESPONSE_RESULT_OK:
                        List<Alert> alertList = alertResponse.getAlerts();
                        // A null list and an empty one are both treated as no alerts.
                        if (alertList != null && alertList.size() > 0) {
                            // Create the adapter with the received data and set it to the Recycler View
                            AlertRecyclerViewAdapter myAlertRecyclerViewAdapter = new AlertRecyclerViewAdapter(alertList);
                            // Each successful load sets a new adapter built on the received list.
                            alertsRecyclerView.setAdapter(myAlertRecyclerViewAdapter);
                        }
                        else {
                            // With no alerts, false keeps the creation form off the back stack, so
                            // back does not lead to an empty list.
                            showCreateAlertFragment(false);
                        }
                        break;
                    case AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN:
                        // Expired session: after the error dialog, the user is logged out and sent
                        // to the login screen.
                        IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "La sesión ha caducado");
                        RequestUtils.logoutUser(getActivity());
                        // Vamos al activity Login
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        // Finishing the host activity keeps back from returning to it from login.
                        getActivity().finish();
                        break;
                    default:
                        IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
                }
            }

            @Override
            public void onAlertsError(ResponseError error) {
                // Show error Dialog
                IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
            }
        };

        AlertsRepository repository = AlertsRepository.getInstance(getActivity());
        // A Volley failure never reaches responseListener, so the dialog is dismissed here before
        // the generic error handling runs.
        repository.getAlerts(responseListener, new GenericVolleyResponseErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                super.onErrorResponse(error);
            }
        }, preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID), 0, 1000, AppConstants.K_LANGUAGE);
        alertsLoaded = true;

    }

    public void showCreateAlertFragment() {
        showCreateAlertFragment(true);
    }

    /**
     * backToAlerts is passed to the form through hasAlerts and decides whether this transaction
     * goes on the back stack; the no-argument form passes true.
     */
    public void showCreateAlertFragment(boolean backToAlerts) {
        CreateAlertFragment createAlertFragment = new CreateAlertFragment();
        createAlertFragment.alertsFragmentReference = this;
        createAlertFragment.hasAlerts(backToAlerts);
        // Get the fragment manager
        FragmentTransaction fragmentTransaction = ((MainActivity) getContext()).getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_layout, createAlertFragment);
        if (backToAlerts) {
            fragmentTransaction.addToBackStack(null);
        }
        // commit schedules the replacement asynchronously; this screen stays until the fragment
        // manager runs it.
        fragmentTransaction.commit();
    }
}
