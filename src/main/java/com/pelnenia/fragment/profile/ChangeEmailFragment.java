/*
 * Lets the user submit a new email address. The view holds a RecyclerView whose row at adapter
 * position 0 supplies the text, and a button that checks that text before calling changeEmail.
 * changeEmail shows a progress dialog and sends the stored user id plus the typed text through
 * AccountRepository. The numeric result code in the reply either reveals a confirmation TextView
 * or picks an alert. Volley transport failures go to an error listener that closes the dialog, and
 * an expired session logs the user out and opens LoginActivity.
 */
package com.pelnenia.fragment.profile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.activity.LoginActivity;
import com.pelnenia.adapter.ChangeEmailRecyclerViewAdapter;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.fragment.BaseFragment;
import com.pelnenia.listener.response.GenericVolleyResponseErrorListener;
import com.pelnenia.listener.response.ProfileResponseListener;
import com.pelnenia.listener.response.ResponseError;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.ProfileResponse;
import com.pelnenia.repository.AccountRepository;
import com.pelnenia.utils.IOUtils;
import com.pelnenia.utils.ProgressDialogGenerator;
import com.pelnenia.utils.RequestUtils;

public class ChangeEmailFragment extends BaseFragment {

    RecyclerView changeEmailRecyclerView;
    /**
     * Starts hidden and is made visible only when the server answers with the OK code.
     */
    TextView changeEmailTextView;
    View fragmentView;
    PreferenceManager preferenceManager;

    public static ChangeEmailFragment newInstance() {

        return new ChangeEmailFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        preferenceManager = new PreferenceManager(Trabajosandroid.getAppContext());

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated hierarchy is cached per instance, so a later onCreateView reuses it and
        // only re-binds the views, adapter and click listener below.
        if(fragmentView == null){
            fragmentView = inflater.inflate(R.layout.fragment_change_email, container, false);
        }

        fragmentTitle = "Cambiar email";


        changeEmailRecyclerView = fragmentView.findViewById(R.id.change_email_recyclerview);
        changeEmailRecyclerView.setLayoutManager(new LinearLayoutManager(Trabajosandroid.getAppContext()));
        ChangeEmailRecyclerViewAdapter adapter = new ChangeEmailRecyclerViewAdapter();
        changeEmailRecyclerView.setAdapter(adapter);

        Button changeEmailButton = fragmentView.findViewById(R.id.change_email_button);
        changeEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides the notice left by an earlier success before validating, so a new attempt
                // never shows a stale confirmation.
                changeEmailTextView.setVisibility(View.GONE);

                ChangeEmailRecyclerViewAdapter.ItemViewHolder item0 = (ChangeEmailRecyclerViewAdapter.ItemViewHolder) changeEmailRecyclerView.findViewHolderForAdapterPosition(0);
                // Checks run in order. Empty text stops with the required-fields alert. Text equal
                // to the value stored under K_PREFERENCES_KEY_NICK stops with the same-email
                // alert. Only otherwise is a request sent. Both checks are exact string
                // comparisons, so a value that differs only in spaces or case counts as new.
                if(item0.itemContent.getText().toString().equals("")){
                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Todos los campos son obligatorios");
                }
                else{
                    if(item0.itemContent.getText().toString().equals(preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_NICK))){
                        IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "El email es el mismo que tienes actualmente");
                    }
                    else{
                        changeEmail();
                    }
                }
            }
        });

        // This is looked up after the click listener is attached. That works because the listener
        // only reads the field when clicked, after onCreateView has returned.
        changeEmailTextView = fragmentView.findViewById(R.id.text_change_email);
        changeEmailTextView.setVisibility(View.GONE);

        return fragmentView;

    }

    public void changeEmail(){
        // The dialog is shown before the request and handed both to the response listener and to
        // the Volley error listener, which dismisses it on a transport failure.
        ProgressDialog progressDialog = ProgressDialogGenerator.generate(getActivity());
        progressDialog.show();

        ProfileResponseListener<ProfileResponse> profileResponseListener = new ProfileResponseListener<ProfileResponse>(ProfileResponse.class, Trabajosandroid.getAppContext(), progressDialog) {
            @Override
            public void onGetProfileSuccessfull(ProfileResponse response) {
                // The user may have left the screen before the answer: a detached fragment has no
                // activity to show anything in.
                if(getActivity() == null){
                    return;
                }

                // The code arrives as a string and is parsed to an int to compare with the
                // AppConstants codes. Each branch is tested in order, and any value not matched
                // falls through to the generic error alert.
                int result = Integer.valueOf(response.getResult());

                if(result == AppConstants.K_API_RESPONSE_RESULT_OK){
                    changeEmailTextView.setVisibility(View.VISIBLE);
                }
                else if(result == AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN){
                    // An expired token shows an alert and clears the session through RequestUtils.
                    // It then starts LoginActivity, and finish() removes the current activity so
                    // Back does not return to the profile screens.
                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "La sesión ha caducado");
                    RequestUtils.logoutUser(Trabajosandroid.getAppContext());
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().finish();
                }
                else if(result == AppConstants.K_API_RESPONSE_RESULT_USER_EXISTS){
                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Existe un usuario registrado en portal.example con esos datos");
                }
                else if(result == AppConstants.K_API_RESPONSE_RESULT_EMAIL_FORMAT_ERROR){
                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "El formato del email no es correcto");
                }
                else{
                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
                }
            }

            @Override
            public void onGetProfileError(ResponseError responseError) {

                if(getActivity() != null)
                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
            }
        };

        GenericVolleyResponseErrorListener errorListener = new GenericVolleyResponseErrorListener(getActivity()){
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismisses first, then delegates, so the dialog is closed whatever the parent
                // listener does with the error.
                progressDialog.dismiss();
                super.onErrorResponse(error);
            }
        };

        // Row 0 is read again at send time, so the email sent is whatever the field holds now, not
        // a value captured in onClick.
        AccountRepository.getInstance(getActivity()).changeEmail(profileResponseListener, errorListener, preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID), ((ChangeEmailRecyclerViewAdapter.ItemViewHolder)changeEmailRecyclerView.findViewHolderForAdapterPosition(0)).itemContent.getText().toString());
    }
}
