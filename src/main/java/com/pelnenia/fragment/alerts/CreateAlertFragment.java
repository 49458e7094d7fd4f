/*
 * Lets the user pick a profession and a province, then asks the server to create a job alert for
 * that pair. Tapping either row replaces this screen in the activity's frame_layout with
 * ProfessionsFragment or StatesFragment on the back stack, and the picks come back through
 * setSelectedProfession and setSelectedState, which store them and show their names. createAlert
 * finds the area that holds the chosen profession in the areas JSON cached in preferences. It
 * sends the user id, device country, state, area and profession ids through AlertsRepository. On
 * success it returns to the alerts list, either by popping the back stack or by replacing this
 * screen, depending on hasAlerts.
 */
package com.pelnenia.fragment.alerts;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.activity.LoginActivity;
import com.pelnenia.activity.MainActivity;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.fragment.BaseFragment;
import com.pelnenia.listener.response.AlertsResponseListener;
import com.pelnenia.listener.response.GenericVolleyResponseErrorListener;
import com.pelnenia.listener.response.ResponseError;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.AlertResponse;
import com.pelnenia.model.Area;
import com.pelnenia.model.AreaResponse;
import com.pelnenia.model.Country;
import com.pelnenia.model.Profession;
import com.pelnenia.model.State;
import com.pelnenia.repository.AlertsRepository;
import com.pelnenia.utils.IOUtils;
import com.pelnenia.utils.ProgressDialogGenerator;
import com.pelnenia.utils.RequestUtils;

import java.util.Iterator;

public class CreateAlertFragment extends BaseFragment {

    PreferenceManager preferenceManager;
    /**
     * Kept across onCreateView calls so that coming back from a picker reuses the same views, and
     * the names already written into them stay visible.
     */
    View fragmentView;
    RelativeLayout alertProfessionLayout, alertProvinceLayout;
    private TextView professionText, stateText;
    private Button createAlertButton;
    /**
     * Set by the caller; its alertsLoaded flag is cleared after a successful create when hasAlerts
     * is true.
     */
    public AlertsFragment alertsFragmentReference;
    /**
     * Starts true; the caller sets it through hasAlerts(boolean). It decides whether the no-alerts
     * banner shows in onResume and how navigation happens after a successful create.
     */
    private boolean hasAlerts = true;
    /**
     * Both selections stay null until the pickers call the setters, and both must be non-null
     * before createAlert runs.
     */
    Profession selectedProfession;
    State selectedState;


    public static CreateAlertFragment newInstance() {
        return new CreateAlertFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Gives createAlert the cached areas JSON and the stored user id.
        preferenceManager = new PreferenceManager(Trabajosandroid.getAppContext());


    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates only on the first call, so later calls return the view that was already built.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_create_alert, container, false);
        }

        fragmentTitle = "Crear alerta";


        professionText = (TextView) fragmentView.findViewById(R.id.create_alert_profession_text);
        stateText = (TextView) fragmentView.findViewById(R.id.create_alert_province_text);

        alertProfessionLayout = (RelativeLayout) fragmentView.findViewById(R.id.create_alert_profession_layout);
        alertProfessionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfessionsFragment professionsFragment = new ProfessionsFragment();
                // The host must be MainActivity, because the cast fails for any other activity.
                FragmentTransaction fragmentTransaction = ((MainActivity) getContext()).getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame_layout, professionsFragment);
                // Adding to the back stack makes Back return to this same instance, with its
                // selections intact.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        alertProvinceLayout = (RelativeLayout) fragmentView.findViewById(R.id.create_alert_province_layout);
        alertProvinceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatesFragment statesFragment = new StatesFragment();
                // The state list is limited to the device's own country, built from its country
                // code and name.
                statesFragment.setSelectedCountry(new Country(IOUtils.getDeviceCountryCode(Trabajosandroid.getAppContext()), IOUtils.getDeviceCountryName(Trabajosandroid.getAppContext())));
                FragmentTransaction fragmentTransaction = ((MainActivity)getContext()).getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame_layout, statesFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        createAlertButton = (Button) fragmentView.findViewById(R.id.create_alert_button);
        createAlertButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Both picks present sends the request; otherwise the dialog names what is
                // missing. For example, a state without a profession reports that the profession
                // is required, and nothing picked reports that both are required.
                if(selectedProfession != null && selectedState != null){
                    createAlert();
                }else if (selectedState != null){
                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title),"La profesión es obligatoria");
                }else if (selectedProfession != null){
                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title),"La provincia es obligatoria");
                }else{
                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title),"La profesión y la provincia son obligatorias");
                }
            }
        });

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // No alerts yet shows the banner; otherwise it is hidden.
        if (hasAlerts) {
            fragmentView.findViewById(R.id.alertas_noalerts).setVisibility(View.GONE);
        } else {
            fragmentView.findViewById(R.id.alertas_noalerts).setVisibility(View.VISIBLE);
        }
    }

    public void createAlert(){
        // The same dialog is handed to the response listener and to the transport-error handler
        // below, which dismisses it.
        ProgressDialog progressDialog = ProgressDialogGenerator.generate(getActivity());
        progressDialog.show();
        AlertsResponseListener<AlertResponse> createAlertListener = new AlertsResponseListener<AlertResponse>(AlertResponse.class, Trabajosandroid.getAppContext(), progressDialog) {
            @Override
            public void onAlertsSuccessfull(AlertResponse alertResponse) {
                // The result arrives as a string and is parsed to compare it with the API codes; a
                // non-numeric value makes Integer.valueOf throw NumberFormatException.
                int responseCode = Integer.valueOf(alertResponse.getResult());
                if (responseCode == AppConstants.K_API_RESPONSE_RESULT_OK) {
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(Trabajosandroid.getAppContext());
                    Bundle bundle = new Bundle();
                    // Logs the analytics event with an empty parameter bundle.
                    mFirebaseAnalytics.logEvent("crear_alerta", bundle);
                    if (hasAlerts) {
                        // Marking alertsLoaded false makes the alerts list fetch again. When
                        // hasAlerts is true, alertsFragmentReference must be set. Popping with no
                        // name inclusively removes every entry down to and including the first one.
                        alertsFragmentReference.alertsLoaded = false;
                        getActivity().getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } else {
                        // With no alerts list underneath to go back to, a new AlertsFragment takes
                        // this screen's place without a back-stack entry.
                        AlertsFragment alertsFragment = new AlertsFragment();
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.frame_layout, alertsFragment);
                        fragmentTransaction.commit();
                    }
                } else {
                    // An expired token clears the session, opens the login screen and closes the
                    // current activity.
                    if (responseCode == AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN) {
                        IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "La sesión ha caducado");
                        RequestUtils.logoutUser(getActivity());
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().finish();
                    } else {
                        IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
                    }
                }
            }

            @Override
            public void onAlertsError(ResponseError error) {
                IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
            }
        };
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        // Parses the cached area tree, in which each area holds its list of professions.
        AreaResponse areasResponse = gson.fromJson(preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_AREAS), AreaResponse.class);
        Iterator<Area> iterator = areasResponse.getAreas().iterator();
        boolean professionAreaFound = false;
        // The search stops at the first area that contains the chosen profession, so at most one
        // request is sent. For example, if profession 7 sits in areas 2 and 5, only area 2's id is
        // sent. If no area holds it, no request is made.
        while(iterator.hasNext() && !professionAreaFound){
            Area area = iterator.next();
            for(int j=0;j<area.getProfessions().size() && !professionAreaFound;++j){
                if(area.getProfessions().get(j).getIdprofession() == selectedProfession.getIdprofession()){
                    // The anonymous error listener captures progressDialog, so it can close the
                    // dialog when the transport fails.
                    AlertsRepository.getInstance(getActivity()).createAlert(createAlertListener, new GenericVolleyResponseErrorListener(getActivity()) {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                            super.onErrorResponse(error);
                        }
                    }, preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID), String.valueOf(IOUtils.getDeviceCountryCode(Trabajosandroid.getAppContext())), String.valueOf(selectedState.getIdstate()),  String.valueOf(area.getIdarea()),  String.valueOf(selectedProfession.getIdprofession()));
                    // Ends both the inner and the outer loop.
                    professionAreaFound = true;
                }
            }
        }
    }

    /**
     * Writes to stateText, so this must be called after onCreateView has run.
     */
    public void setSelectedState(State selectedState){
        this.selectedState = selectedState;
        stateText.setText(selectedState.getNamestate());
    }
    /**
     * Like setSelectedState, this needs the view from onCreateView to exist.
     */
    public void setSelectedProfession(Profession selectedProfession){
        this.selectedProfession = selectedProfession;
        professionText.setText(selectedProfession.getNameprofession());
    }

    /**
     * Sets the flag read by onResume and by the success path of createAlert.
     */
    public void hasAlerts(boolean hasAlerts) {
        this.hasAlerts = hasAlerts;
    }
}
