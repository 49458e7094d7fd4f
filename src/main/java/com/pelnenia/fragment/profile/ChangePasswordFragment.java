/*
 * Lets the user change their password. The view holds a RecyclerView whose rows at adapter
 * positions 0 and 1 supply two entries, and a button that requires both to be non-empty before
 * calling changePassword. changePassword shows a progress dialog and sends the stored user id and
 * both entries through AccountRepository. The numeric result code in the reply picks a handler:
 * success shows a dialog that clears the back stack, an expired session logs out to LoginActivity,
 * and each password error code gets its own alert. Volley transport failures go to an error
 * listener that closes the progress dialog.
 */
package com.pelnenia.fragment.profile;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.activity.LoginActivity;
import com.pelnenia.adapter.ChangePasswordRecyclerViewAdapter;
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

public class ChangePasswordFragment extends BaseFragment {

    RecyclerView changePasswordRecyclerView;
    View fragmentView;
    PreferenceManager preferenceManager;

    public static ChangePasswordFragment newInstance() {

        return new ChangePasswordFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        preferenceManager = new PreferenceManager(Trabajosandroid.getAppContext());

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated hierarchy is cached per instance, so a repeat onCreateView reuses it and
        // only re-binds the RecyclerView, adapter and button listener.
        if(fragmentView == null){
            fragmentView = inflater.inflate(R.layout.fragment_change_password, container, false);
        }

        fragmentTitle = "Cambiar contraseña";


        changePasswordRecyclerView = fragmentView.findViewById(R.id.change_password_recyclerview);
        changePasswordRecyclerView.setLayoutManager(new LinearLayoutManager(Trabajosandroid.getAppContext()));
        ChangePasswordRecyclerViewAdapter adapter = new ChangePasswordRecyclerViewAdapter();
        changePasswordRecyclerView.setAdapter(adapter);

        Button changePasswordButton = fragmentView.findViewById(R.id.change_password_button);
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ChangePasswordRecyclerViewAdapter.ItemViewHolder item0 = (ChangePasswordRecyclerViewAdapter.ItemViewHolder) changePasswordRecyclerView.findViewHolderForAdapterPosition(0);
                ChangePasswordRecyclerViewAdapter.ItemViewHolder item1 = (ChangePasswordRecyclerViewAdapter.ItemViewHolder) changePasswordRecyclerView.findViewHolderForAdapterPosition(1);
                // Only emptiness is checked here, by exact comparison with the empty string, so
                // whitespace-only text passes. Length, format, old-password and mismatch problems
                // come back as result codes handled in onGetProfileSuccessfull.
                if(item0.itemContent.getText().toString().equals("") || item1.itemContent.getText().toString().equals("")){
                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Todos los campos son obligatorios");
                }
                else{
                    changePassword();
                }
            }
        });

        return fragmentView;

    }

    public void changePassword(){
        // The progress dialog is passed to the response listener and is also dismissed by the
        // Volley error listener below when the request fails at transport level.
        ProgressDialog progressDialog = ProgressDialogGenerator.generate(getActivity());
        progressDialog.show();

        ProfileResponseListener<ProfileResponse> profileResponseListener = new ProfileResponseListener<ProfileResponse>(ProfileResponse.class, Trabajosandroid.getAppContext(), progressDialog) {
            @Override
            public void onGetProfileSuccessfull(ProfileResponse response) {

                // The code arrives as a string and is parsed to an int so it can be compared with
                // the AppConstants codes in the chain below.
                int result = Integer.valueOf(response.getResult());

                if(result == AppConstants.K_API_RESPONSE_RESULT_OK){
                    // On success, confirming the dialog pops the whole back stack.
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),R.style.AlertDialogCustom));
                    // The ContextThemeWrapper applies R.style.AlertDialogCustom to this dialog,
                    // whatever the activity's own theme.
                    builder.setTitle(getString(R.string.alert_title))
                            .setMessage("Contraseña cambiada correctamente")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // popBackStackImmediate runs synchronously inside the click.
                                    // With a null name and POP_BACK_STACK_INCLUSIVE, every entry
                                    // is removed, including the one that showed this fragment.
                                    getActivity().getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                }
                            });
                    // Any exception from show() is caught and dropped, so the success branch then
                    // ends with no dialog and the back stack left unchanged.
                    try {
                        builder.show();
                    } catch (Exception e) {

                    }
                }
                else if(result == AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN){
                    // An expired token shows an alert and clears the session through RequestUtils.
                    // It then starts LoginActivity and finishes the current activity, so Back
                    // cannot return here.
                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "La sesión ha caducado");
                    RequestUtils.logoutUser(Trabajosandroid.getAppContext());
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().finish();
                }
                else if(result == AppConstants.K_API_RESPONSE_RESULT_SHORT_PASSWORD){
                    // The following codes each map to one alert: too short, too long,
                    // non-alphanumeric format, wrong current password, and the two entries not
                    // matching. Any other value gets the generic message in the final else.
                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "La clave es demasiado corta");
                }
                else if(result == AppConstants.K_API_RESPONSE_RESULT_LARGE_PASSWORD){
                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "La clave es demasiado larga");
                }
                else if(result == AppConstants.K_API_RESPONSE_RESULT_PASSWORD_FORMAT_ERROR){
                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "El formato de la clave no es correcto, sólo caracteres alfanuméricos");
                }
                else if(result == AppConstants.K_API_RESPONSE_RESULT_OLD_PASSWORD_ERROR){
                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "La clave actual no es correcta");
                }
                else if(result == AppConstants.K_API_RESPONSE_RESULT_PASSWORD_NOT_MATCH){
                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Las claves no coinciden");
                }
                else {
                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
                }
            }

            @Override
            public void onGetProfileError(ResponseError responseError) {

                // Errors reported through the listener's own error path get the same generic
                // message as an unknown result code.
                IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
            }
        };

        GenericVolleyResponseErrorListener errorListener = new GenericVolleyResponseErrorListener(getActivity()){
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismisses before delegating, so the progress dialog is closed whatever the
                // parent listener does with the Volley error.
                progressDialog.dismiss();
                super.onErrorResponse(error);
            }
        };

        // Row 0 is passed as the first password argument and row 1 as the second, both read at
        // send time. Reordering the adapter's rows would change which value goes in which
        // argument.
        AccountRepository.getInstance(getActivity()).changePassword(profileResponseListener, errorListener, preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID),
                                                                            ((ChangePasswordRecyclerViewAdapter.ItemViewHolder)changePasswordRecyclerView.findViewHolderForAdapterPosition(0)).itemContent.getText().toString(),
                                                                            ((ChangePasswordRecyclerViewAdapter.ItemViewHolder)changePasswordRecyclerView.findViewHolderForAdapterPosition(1)).itemContent.getText().toString());
    }
}
