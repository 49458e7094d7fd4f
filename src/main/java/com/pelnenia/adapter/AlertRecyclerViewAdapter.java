/*
 * Binds Alert models to rows that show the profession, the state, offer counts and an active
 * switch, and opens AlertOffersFragment when a row is tapped. The context and PreferenceManager
 * are taken from the parent in onCreateViewHolder and shared by every row, so changeAlertStatus
 * relies on at least one holder having been created. A switch toggle goes from the bound listener
 * into changeAlertStatus, which updates the model first and posts the request through
 * AlertsRepository. The response and Volley error listeners then undo the change on failure. The
 * model's active value is what stops the switch listener from sending a second request when a
 * revert moves the switch back.
 */
package com.pelnenia.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.activity.MainActivity;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.fragment.alerts.AlertOffersFragment;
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

/**
 * Lists the user's alerts with an active switch and offer counts. Switch changes are sent to the
 * server and reverted when the server reports failure or cannot be reached.
 */
public class AlertRecyclerViewAdapter extends RecyclerView.Adapter<AlertRecyclerViewAdapter.ViewHolder> {

    private List<Alert> alertList;
    PreferenceManager preferenceManager;
    Context mContext;

    public AlertRecyclerViewAdapter(List<Alert> alertList) {
        this.alertList = alertList;
    }

    @Override
    public int getItemCount() {
        return alertList.size();
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @NonNull
    @Override
    public AlertRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_item, parent, false);
        AlertRecyclerViewAdapter.ViewHolder vh = new AlertRecyclerViewAdapter.ViewHolder(v);

        // Each new holder overwrites this with the same parent context. Row clicks cast it to
        // MainActivity, so the list must be hosted there.
        this.mContext = parent.getContext();
        this.preferenceManager = new PreferenceManager(this.mContext);

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull final AlertRecyclerViewAdapter.ViewHolder holder, int position) {
        Alert alert = this.alertList.get(position);
        if (alert.getProfession() != null) {
            holder.alertTitle.setText(alert.getProfession().getNameprofession());
        }
        if (alert.getState() != null) {
            holder.alertLocation.setText(alert.getState().getNamestate());
        }
        // SWITCH update
        holder.alertSwitch.setOnCheckedChangeListener(null);
        // The old listener is cleared first because a recycled holder still carries the listener
        // of the alert it showed before. Without this, setChecked would fire that listener with a
        // change that did not come from the user.
        holder.alertSwitch.setChecked(alert.getActive() > 0);
        holder.alertSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            // Example: turning a switch on while active is 0 sends a request. If the request
            // fails, the callback sets active to 0 and unchecks the switch, which fires this
            // listener with false. The model and switch now agree, so nothing is sent.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Update alert active status.
                // Update alert on server, unless a revert has already put the model back.
                if ((alert.getActive() > 0) != isChecked)
                    changeAlertStatus(alert, holder.alertSwitch, isChecked);
            }
        });
        // NUM OFFERS update
        if (alert.getNumoffers() > 0) { // -- Número de ofertas
            // Singular and plural are chosen by count: 1 gives "1 oferta" and 4 gives "4 ofertas".
            // The unread count is shown only when there is at least one offer.
            if (alert.getNumoffers() == 1)
                holder.alertNumOffers.setText(alert.getNumoffers() + " oferta");
            else
                holder.alertNumOffers.setText(alert.getNumoffers() + " ofertas");
            // NUM NOT READED OFFERS update
            if (alert.getNumnotreaded() > 0) { // -- Número de ofertas no leídas
                holder.alertNumNewOffers.setVisibility(View.VISIBLE);
                if (alert.getNumnotreaded() == 1)
                    holder.alertNumNewOffers.setText("(" + alert.getNumnotreaded() + " nueva)");
                else
                    holder.alertNumNewOffers.setText("(" + alert.getNumnotreaded() + " nuevas)");
            } else {
                // GONE is set in each branch because a recycled row may still show the badge of a
                // previous alert.
                holder.alertNumNewOffers.setVisibility(View.GONE);
            }
        } else {
            holder.alertNumOffers.setText("Actualmente sin ofertas");
            holder.alertNumNewOffers.setVisibility(View.GONE);
        }
        // Click listener
        holder.mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertOffersFragment alertOffersFragment = new AlertOffersFragment();
                // The fragment replaces whatever fills frame_layout and goes on the back stack, so
                // Back returns to this list.
                FragmentTransaction ft = ((MainActivity)mContext).getSupportFragmentManager().beginTransaction();
                alertOffersFragment.setAlert(alert);
                ft.replace(R.id.frame_layout, alertOffersFragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });
    }

    /**
     * Sends the new active state for one alert. The model is updated before the request, and the
     * model and switch are flipped back if the server answers with an error or cannot be reached,
     * sending nothing.
     */
    public void changeAlertStatus(Alert alert, SwitchCompat switchCompat, boolean switchStatus) {
        // The dialog is handed to the response listener and shown just before the request; the
        // network error path dismisses it itself.
        ProgressDialog loadingDialog = ProgressDialogGenerator.generate(this.mContext);

        AlertsResponseListener responseListener =
                new AlertsResponseListener<AlertResponse>(AlertResponse.class, this.mContext, loadingDialog) {
                    @Override
                    public void onAlertsSuccessfull(AlertResponse response) {
                        int result = Integer.valueOf(response.getResult());

                        switch (result) {
                            // On success the model already holds the new value, so nothing is left
                            // to do.
                            case AppConstants.K_API_RESPONSE_RESULT_OK: // OK
                                break;

                            case AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN: // Token caducated.
                                IOUtils.createErrorDialog(mContext, mContext.getString(R.string.alert_title), "La sesión ha caducado");
                                RequestUtils.logoutUser(Trabajosandroid.getAppContext());
                                // The revert maps switchStatus true back to active 0 and false
                                // back to 1. The setChecked that follows fires the switch
                                // listener, which finds the model and switch in agreement and
                                // sends nothing.
                                alert.setActive(switchStatus ? 0 : 1);
                                switchCompat.setChecked(!switchStatus);
                                break;

                            default: // Tipos de error desconocidos
                                alert.setActive(switchStatus ? 0 : 1);
                                switchCompat.setChecked(!switchStatus);
                                IOUtils.createErrorDialog(mContext, mContext.getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
                                break;
                        }
                    }

                    @Override
                    public void onAlertsError(ResponseError error) {
                        alert.setActive(switchStatus ? 0 : 1);
                        switchCompat.setChecked(!switchStatus);
                        IOUtils.createErrorDialog(mContext, mContext.getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
                    }
                };

        GenericVolleyResponseErrorListener errorListener = new GenericVolleyResponseErrorListener(this.mContext) {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the loading dialog is dismissed here before the generic
                // handling runs, and the model and switch are flipped back as on an error answer.
                loadingDialog.dismiss();
                alert.setActive(switchStatus ? 0 : 1);
                switchCompat.setChecked(!switchStatus);
                super.onErrorResponse(volleyError);
            }
        };

        // The switch state becomes the API's 1 or 0. The model is updated before the request, so a
        // rebind during the call shows the requested state.
        int activeUpdated = switchStatus ? 1 : 0;
        alert.setActive(activeUpdated);

        loadingDialog.show();
        AlertsRepository
                .getInstance(this.mContext)
                .changeAlertStatus(responseListener, errorListener, this.preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID),
                        alert.getIdalert(), activeUpdated);
    }

    /**
     * Looks up the row's views once per inflated row, so binding does not search the view tree
     * again. mRootView is the whole row and receives the click.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView alertTitle;
        public SwitchCompat alertSwitch;
        public TextView alertLocation;
        public TextView alertNumOffers;
        public TextView alertNumNewOffers;
        protected View mRootView;

        public ViewHolder(View v) {
            super(v);

            this.alertTitle = v.findViewById(R.id.alert_title);
            this.alertSwitch = v.findViewById(R.id.alert_switch);
            this.alertLocation = v.findViewById(R.id.alert_location);
            this.alertNumOffers = v.findViewById(R.id.alert_numoffers);
            this.alertNumNewOffers = v.findViewById(R.id.alert_numnewoffers);
            this.mRootView = v;
        }
    }
}
