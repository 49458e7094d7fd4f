/*
 * Lets an unverified user either resend the verification mail to the stored address or submit a
 * different address, while polling the server every five seconds for verification. The
 * change-email button first checks that the field is not empty. Then changeEmailButtonClicked
 * compares the typed text with the stored nick: if they match it calls sendVerificationEmail,
 * otherwise it calls changeEmail. Both requests show a progress dialog, open
 * VerifyAccountEmailSentActivity on success, log out on an invalid token and show an error dialog
 * for other results. The status poll starts in onResume and is removed in onPause, and a positive
 * status opens MainActivity.
 */
package com.pelnenia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.listener.response.GenericVolleyResponseErrorListener;
import com.pelnenia.listener.response.ProfileResponseListener;
import com.pelnenia.listener.response.ResponseError;
import com.pelnenia.listener.response.UserStatusResponseListener;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.ProfileResponse;
import com.pelnenia.model.UserIsVerifiedResponse;
import com.pelnenia.repository.AccountRepository;
import com.pelnenia.utils.IOUtils;
import com.pelnenia.utils.ProgressDialogGenerator;
import com.pelnenia.utils.RequestUtils;

public class VerifyAccountChangeEmailActivity extends AppCompatActivity {

    PreferenceManager preferenceManager;
    /**
     * Read in three places: the emptiness check, the comparison with the nick, and the value sent
     * by changeEmail.
     */
    EditText changeEmailText;

    /**
     * Created on the main thread together with the activity, so scheduled checks run on the UI
     * thread.
     */
    Handler isUnverifiedHandler = new Handler();
    Runnable isUnverifiedRunnable;
    int delay = 5000; //milliseconds


    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Trabajosandroid.setCurrentActivity(this);
        setContentView(R.layout.activity_unverified_account_change_email);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        preferenceManager= new PreferenceManager(Trabajosandroid.getAppContext());
        TextView title= (TextView)findViewById(R.id.title);
        title.setText("VERIFICAR EMAIL");
        TextView description= (TextView)findViewById(R.id.description);
        // The stored nick is the address currently on file, and it is also what
        // changeEmailButtonClicked compares against.
        description.setText("Por favor, haz click en el enlace del correo que te hemos enviado a "+preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_NICK));
        changeEmailText=(EditText)findViewById(R.id.email);
        Button changeEmailButton=(Button)findViewById(R.id.change_email_btn);
        changeEmailButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // This emptiness check does not trim, so a field holding only spaces passes it and
                // reaches changeEmailButtonClicked.
                if(changeEmailText.getText().toString().equals(""))
                    IOUtils.createErrorDialog(VerifyAccountChangeEmailActivity.this,getString(R.string.alert_title),"El email es obligatorio");
                else
                    changeEmailButtonClicked();
            }
        });
        Button logoutButton=(Button)findViewById(R.id.logout_btn);
        logoutButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                RequestUtils.logoutUser(Trabajosandroid.getAppContext());
                startActivity(new Intent(VerifyAccountChangeEmailActivity.this, LoginActivity.class));
                finish();
            }
        });

    }

    //Cuando el correo es el mismo y no se modifica el email (reenviar)
    private void sendVerificationEmail() {
        // The dialog is given to the response listener, and the Volley error listener below also
        // dismisses it directly.
        ProgressDialog progressDialog = ProgressDialogGenerator.generate(this);
        progressDialog.show();
        ProfileResponseListener sendVerificationEmailResponseListener = new ProfileResponseListener<ProfileResponse>(ProfileResponse.class, Trabajosandroid.getAppContext(), progressDialog) {
            @Override
            public void onGetProfileSuccessfull(ProfileResponse response) {
                // Integer.valueOf throws NumberFormatException if the result is not numeric.
                int result = Integer.valueOf(response.getResult());
                switch (result) {
                    case AppConstants.K_API_RESPONSE_RESULT_OK:
                        // On success the user moves on to the email-sent screen and this one
                        // finishes, which also stops the poll through onPause.
                        startActivity(new Intent(VerifyAccountChangeEmailActivity.this, VerifyAccountEmailSentActivity.class));
                        finish();
                        break;
                    case AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN:
                        //Token has expired. login out
                        IOUtils.createErrorDialog(VerifyAccountChangeEmailActivity.this, getString(R.string.alert_title), "La sesión ha caducado");
                        RequestUtils.logoutUser(Trabajosandroid.getAppContext());
                        startActivity(new Intent(VerifyAccountChangeEmailActivity.this, LoginActivity.class));
                        finish();
                        break;
                    // Any result code not matched above gets the generic try-again-later message.
                    default:
                        IOUtils.createErrorDialog(VerifyAccountChangeEmailActivity.this, getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
                        break;
                }
            }

            @Override
            public void onGetProfileError(ResponseError responseError) {

                IOUtils.createErrorDialog(VerifyAccountChangeEmailActivity.this, getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");

            }
        };
        AccountRepository.getInstance(VerifyAccountChangeEmailActivity.this).sendVerificationEmail(sendVerificationEmailResponseListener, new GenericVolleyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismissed before the request is delegated to the generic error handler, so the
                // progress dialog also closes on a network failure.
                progressDialog.dismiss();

                super.onErrorResponse(error);
            }
        }, preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID));
    }

    //Cuando se modifica el correo
    private void changeEmail() {
        // The dialog is handled as in sendVerificationEmail: it is shown before the request and
        // dismissed in the Volley error listener.
        ProgressDialog progressDialog = ProgressDialogGenerator.generate(this);
        progressDialog.show();
        ProfileResponseListener changeEmailResponseListener = new ProfileResponseListener<ProfileResponse>(ProfileResponse.class, Trabajosandroid.getAppContext(), progressDialog) {
            @Override
            public void onGetProfileSuccessfull(ProfileResponse response) {
                // A non-numeric result makes Integer.valueOf throw NumberFormatException.
                int result = Integer.valueOf(response.getResult());
                switch (result) {
                    case AppConstants.K_API_RESPONSE_RESULT_OK:
                        startActivity(new Intent(VerifyAccountChangeEmailActivity.this, VerifyAccountEmailSentActivity.class));
                        finish();
                        break;
                    case AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN:
                        //Token has expired. login out
                        IOUtils.createErrorDialog(VerifyAccountChangeEmailActivity.this, getString(R.string.alert_title), "La sesión ha caducado");
                        RequestUtils.logoutUser(Trabajosandroid.getAppContext());
                        startActivity(new Intent(VerifyAccountChangeEmailActivity.this, LoginActivity.class));
                        finish();
                        break;
                    // The new address is already registered, so the user stays on this screen and
                    // can type another one.
                    case AppConstants.K_API_RESPONSE_RESULT_USER_EXISTS:
                        IOUtils.createErrorDialog(VerifyAccountChangeEmailActivity.this, getString(R.string.alert_title), "Existe un usuario registrado en empleo.example con esos datos");
                        break;
                    // The format is rejected by the server, since the text is sent exactly as
                    // typed, including any spaces around it.
                    case AppConstants.K_API_RESPONSE_RESULT_EMAIL_FORMAT_ERROR:
                        IOUtils.createErrorDialog(VerifyAccountChangeEmailActivity.this, getString(R.string.alert_title), "El formato del email no es correcto");
                        break;
                    default:
                        IOUtils.createErrorDialog(VerifyAccountChangeEmailActivity.this, getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
                        break;
                }
            }

            @Override
            public void onGetProfileError(ResponseError responseError) {

                IOUtils.createErrorDialog(VerifyAccountChangeEmailActivity.this, getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");

            }
        };
        AccountRepository.getInstance(VerifyAccountChangeEmailActivity.this).changeEmail(changeEmailResponseListener, new GenericVolleyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Closes the dialog on a network failure before the generic handler runs.
                progressDialog.dismiss();

                super.onErrorResponse(error);
            }
        }, preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID), changeEmailText.getText().toString());
    }

    /**
     * Decides between resending and changing. Both strings are trimmed before comparing, so a
     * typed " abc " with stored nick "abc" counts as the same address and only resends the mail,
     * while any other text calls changeEmail. The comparison is case-sensitive, so a change only
     * in letter case is treated as a new address.
     */
    private void changeEmailButtonClicked(){
        if(changeEmailText.getText().toString().trim().equals(preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_NICK).trim()))
            sendVerificationEmail();
        else
            changeEmail();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // Polling restarts on each resume, and the first check runs 5000 ms later.
        startIsUnverifiedTimer();
        super.onResume();
    }

    @Override
    protected void onPause() {
        stopIsUnverifiedTimer();
        super.onPause();

    }

    /**
     * Each tick requests the status and then re-posts itself delay ms later, without waiting for
     * the reply.
     */
    private void startIsUnverifiedTimer() {
        isUnverifiedHandler.postDelayed(isUnverifiedRunnable = new Runnable() {
            public void run() {
                getUserIsVerified();
                isUnverifiedHandler.postDelayed(this, delay);
            }
        }, delay);
    }

    /**
     * Removes the runnable assigned by the latest start, which is the one still pending.
     */
    private void stopIsUnverifiedTimer() {
        isUnverifiedHandler.removeCallbacks(isUnverifiedRunnable);
    }

    /**
     * Fetches the verification status for the stored user id. Only the OK and invalid-token
     * results change anything. Other results, and errors reported through onUserStatusError, are
     * ignored, and the next tick tries again.
     */
    private void getUserIsVerified(){
        UserStatusResponseListener isUnverifiedResponseListener=new UserStatusResponseListener<UserIsVerifiedResponse>(UserIsVerifiedResponse.class, Trabajosandroid.getAppContext()) {
            @Override
            public void onUserStatusSuccessfull(UserIsVerifiedResponse response) {
                int result = Integer.valueOf(response.getResult());
                switch (result) {
                    case AppConstants.K_API_RESPONSE_RESULT_OK:
                        preferenceManager.saveStringValue(AppConstants.K_PREFERENCES_KEY_ISVERIFIED, String.valueOf(response.getStatus()));
                        // The status is stored and then parsed again: 1 becomes "1", then 1, and
                        // opens MainActivity, while 0 keeps the user here to enter an email.
                        int isVerified = Integer.valueOf(preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_ISVERIFIED));
                        if ( isVerified> 0) {//verificada o reverificada
                            //El usuario está verificado o reverificado
                            startActivity(new Intent(VerifyAccountChangeEmailActivity.this, MainActivity.class));
                            finish();
                        }
                        break;
                    case AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN:
                        //Token has expired. login out
                        RequestUtils.logoutUser(Trabajosandroid.getAppContext());
                        startActivity(new Intent(VerifyAccountChangeEmailActivity.this, LoginActivity.class));
                        finish();
                        break;
                }
            }

            @Override
            public void onUserStatusError(ResponseError responseError) {

            }
        };
        AccountRepository.getInstance(VerifyAccountChangeEmailActivity.this).getLoggedUserIsVerified(isUnverifiedResponseListener, new GenericVolleyResponseErrorListener(this){
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors go to the generic listener, and polling continues because the
                // next tick is already scheduled.
                super.onErrorResponse(error);

            }
        },preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID));
    }
}
