/*
 * Shows one alert, passed in through setAlert, with a notifications switch and a delete button.
 * Flipping the switch updates the alert model at once and sends the new status through
 * AlertsRepository. Any failure answer, error callback or transport error sets both the model and
 * the switch back. Delete asks for confirmation, sends the delete request, and on success pops the
 * whole back stack. For both requests an expired token logs the user out, opens the login screen
 * and finishes the activity.
 */
package com.pelnenia.fragment.alerts;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;

import com.android.volley.VolleyError;
import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.activity.LoginActivity;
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

public class EditAlertFragment extends BaseFragment {

    PreferenceManager preferenceManager;
    /**
     * Inflated once and reused on later onCreateView calls.
     */
    View fragmentView;
    SwitchCompat notificationsStatusSwitch;
    /**
     * Set through setAlert before the view is created; every handler reads and changes it.
     */
    Alert alert;

    public static EditAlertFragment newInstance() {
        return new EditAlertFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Supplies the stored user id sent with both requests.
        preferenceManager = new PreferenceManager(Trabajosandroid.getAppContext());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_edit_alert, container, false);
        }
        fragmentTitle = "Editar alerta";
        // When the system recreates this screen no alert is set again, and the activity replaces
        // it with the profile: there is nothing to show.
        if (alert == null)
            return fragmentView;

        Button deleteAlertButton = (Button) fragmentView.findViewById(R.id.edit_alert_delete_button);
        deleteAlertButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // deleteAlert runs only when the confirm choice of the dialog is picked;
                // cancelling sends nothing.
                IOUtils.createConfirmDialog(getActivity(), "Borrar alerta", "¿Estás seguro de borrar la alerta?", "Borrar alerta", "Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deleteAlert();
                    }
                });
            }
        });

        notificationsStatusSwitch = (SwitchCompat) fragmentView.findViewById(R.id.edit_alert_switch);
        // Any count above zero means on. For example, 2 checks the switch and 0 leaves it off.
        if(alert.getNotifications() > 0){
            notificationsStatusSwitch.setChecked(true);
        }else{
            notificationsStatusSwitch.setChecked(false);
        }
        // Attached only after the first setChecked, so setting the initial state sends no request.
        notificationsStatusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A revert has already put the model back, and sends nothing.
                if ((alert.getNotifications() > 0) != isChecked)
                    changeAlertNotificationsStatus(isChecked);
            }
        });

        return fragmentView;
    }

    /**
     * Must be called before the view is built. Without it, onCreateView returns without wiring any
     * control.
     */
    public void setAlert(Alert alert){
        this.alert = alert;
    }

    /**
     * Sends 1 for on and 0 for off, keeping the alert in step. On any failure the alert and the
     * switch are set back to the opposite of newNotificationsStatus.
     */
    public void changeAlertNotificationsStatus(boolean newNotificationsStatus){
        // The model is updated before the request, so the check in onCheckedChanged sees the new
        // value. Later setChecked calls that match the model send nothing.
        alert.setNotifications(newNotificationsStatus ? 1 : 0);
        ProgressDialog progressDialog = ProgressDialogGenerator.generate(getActivity());
        progressDialog.show();
        // Both callbacks return early when the fragment no longer has an activity, which leaves
        // the model and switch as they are.
        AlertsResponseListener<AlertResponse> changeAlertNotificationsStatusListener = new AlertsResponseListener<AlertResponse>(AlertResponse.class, Trabajosandroid.getAppContext(), progressDialog) {
            @Override
            public void onAlertsSuccessfull(AlertResponse alertResponse) {
                // A screen left (or recreated) before the answer has no activity to update.
                if (getActivity() == null)
                    return;
                int responseCode = Integer.valueOf(alertResponse.getResult());
                // The model and the switch already hold the new value, so success needs no change.
                if(responseCode == AppConstants.K_API_RESPONSE_RESULT_OK){//OK
                }else{
                    //Revert switch status.
                    if(responseCode == AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN){
                        IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title),"La sesión ha caducado");
                        RequestUtils.logoutUser(getActivity());
                        // The model is put back before the switch. Example: turning on sets the
                        // model to 1. On failure the model becomes 0, then setChecked(false) fires
                        // the listener, and since 0 is not above 0 and the switch is unchecked, no
                        // second request goes out.
                        alert.setNotifications(newNotificationsStatus ? 0 : 1);
                        notificationsStatusSwitch.setChecked(!newNotificationsStatus);
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().finish();
                    }else {
                        alert.setNotifications(newNotificationsStatus ? 0 : 1);
                        notificationsStatusSwitch.setChecked(!newNotificationsStatus);
                        IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title),"Ha ocurrido un error. Inténtalo más tarde.");
                    }
                }
            }

            @Override
            public void onAlertsError(ResponseError error) {
                if (getActivity() == null)
                    return;
                alert.setNotifications(newNotificationsStatus ? 0 : 1);
                notificationsStatusSwitch.setChecked(!newNotificationsStatus);
                IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title),"Ha ocurrido un error. Inténtalo más tarde.");
            }
        };

        // Sends the user id, the alert id and 1 or 0, matching the value already stored in the
        // model.
        AlertsRepository.getInstance(getActivity()).changeAlertNotificationsStatus(changeAlertNotificationsStatusListener, new GenericVolleyResponseErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a transport error the response listener never runs, so the dialog is
                // dismissed and the alert and the switch are set back here.
                progressDialog.dismiss();
                alert.setNotifications(newNotificationsStatus ? 0 : 1);
                notificationsStatusSwitch.setChecked(!newNotificationsStatus);
                super.onErrorResponse(error);
            }
        }, preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID), alert.getIdalert(), (newNotificationsStatus ? 1 : 0));
    }


    /**
     * Called only from the confirmation dialog; the request carries the user id and the alert id.
     */
    public void deleteAlert(){
        ProgressDialog progressDialog = ProgressDialogGenerator.generate(getActivity());
        progressDialog.show();
        AlertsResponseListener<AlertResponse> deleteAlertListener = new AlertsResponseListener<AlertResponse>(AlertResponse.class, Trabajosandroid.getAppContext(), progressDialog) {
            @Override
            public void onAlertsSuccessfull(AlertResponse alertResponse) {
                // A screen left (or recreated) before the answer has no activity to update.
                if (getActivity() == null)
                    return;
                // Parses the string result for comparison with the API codes.
                int responseCode = Integer.valueOf(alertResponse.getResult());
                if(responseCode == AppConstants.K_API_RESPONSE_RESULT_OK) {//OK
                    // After deletion every back-stack entry is popped.
                    // The deleted alert's screen is never shown again.
                    getActivity().getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }else{
                    // An expired token clears the session, opens the login screen and closes the
                    // current activity.
                    if(responseCode == AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN){
                        IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title),"La sesión ha caducado");
                        RequestUtils.logoutUser(getActivity());
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().finish();
                    }else {
                        IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title),"Ha ocurrido un error. Inténtalo más tarde.");
                    }
                }
            }

            @Override
            public void onAlertsError(ResponseError error) {
                if (getActivity() == null)
                    return;
                IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title),"Ha ocurrido un error. Inténtalo más tarde.");
            }
        };

        AlertsRepository.getInstance(getActivity()).deleteAlert(deleteAlertListener, new GenericVolleyResponseErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport error skips the response listener, so the dialog is closed here
                // before the shared error handling runs.
                progressDialog.dismiss();
                super.onErrorResponse(error);
            }
        }, preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID), alert.getIdalert());
    }
}
