/*
 * Lets a new user sign up with an email and password, checking both fields on the device before
 * any request is sent. A click on the register button runs registerButtonClicked. It shows a
 * progress dialog and passes the fields and the cached push token to AccountRepository. The answer
 * comes back on one of two listeners: the register listener branches on the numeric result code,
 * and the Volley error listener handles failed requests. On success the session values are written
 * to preferences, and the profile tunnel replaces this screen.
 */
package com.pelnenia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.listener.response.GenericVolleyResponseErrorListener;
import com.pelnenia.listener.response.RegisterResponseListener;
import com.pelnenia.listener.response.ResponseError;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.User;
import com.pelnenia.repository.AccountRepository;
import com.pelnenia.utils.IOUtils;
import com.pelnenia.utils.ProgressDialogGenerator;
import com.pelnenia.utils.RequestUtils;

public class RegisterActivity extends Activity {
    /**
     * Bound in onCreate and read on each register click; the layouts show validation messages, and
     * the edit texts supply the raw values.
     */
    EditText emailField, passwordField;
    TextInputLayout emailInput, passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Trabajosandroid.setCurrentActivity(this);
        setContentView(R.layout.activity_register);

        // From Lollipop on, content is laid out behind the system bars while they stay visible;
        // older versions hide the status bar with the fullscreen window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        emailField = (EditText) findViewById(R.id.register_email_edittext);
        emailInput = (TextInputLayout) findViewById(R.id.input_register_email);

        passwordField = (EditText) findViewById(R.id.register_password_edittext);
        passwordInput = (TextInputLayout) findViewById(R.id.input_register_password);

        Button btn = findViewById(R.id.register_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerButtonClicked();
            }
        });

        // Switches to login and finishes this screen, so Back from login does not return here.
        Button loginBtn = findViewById(R.id.register_login_btn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void registerButtonClicked() {
        final String email = emailField.getText().toString();
        final String password = passwordField.getText().toString();

        // Clears messages from an earlier attempt so that only the current checks show.
        emailInput.setError("");
        passwordInput.setError("");

        // Both emptiness checks run before returning, so two blank fields get two messages at
        // once, and the format check is skipped.
        if (email.isEmpty() || password.isEmpty()) {
            if (email.isEmpty())
                emailInput.setError(getString(R.string.login_email_empty));

            if (password.isEmpty())
                passwordInput.setError(getString(R.string.login_password_empty));

            return;
        }

        // The whole string must match the platform email pattern; for example "ana@" is rejected
        // here and never reaches the server.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailInput.setError(getString(R.string.login_email_format));

            return;
        }

        // The dialog is handed to the register listener and is also dismissed by the Volley error
        // listener below.
        final ProgressDialog loading = ProgressDialogGenerator.generate(RegisterActivity.this);
        loading.show();

        RegisterResponseListener registerListener = new RegisterResponseListener<User>(User.class, RegisterActivity.this, loading) {
            @Override
            public void onRegisterSuccessful(User response) {
                // The result arrives as a string and is parsed here, so a non-numeric value throws
                // NumberFormatException before any branch runs.
                int respCode = Integer.valueOf(response.getResult());

                if (respCode == AppConstants.K_API_RESPONSE_RESULT_OK) {
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(Trabajosandroid.getAppContext());
                    Bundle params = new Bundle();
                    mFirebaseAnalytics.logEvent("registro", params);

                    Context ctx = Trabajosandroid.getAppContext();
                    PreferenceManager prefManager = new PreferenceManager(ctx);
                    // These keys are read again by SplashActivity: a non-empty token sends a later
                    // launch to the verification check, and the user id goes into its requests.
                    prefManager.saveStringValue(AppConstants.K_PREFERENCES_KEY_TOKEN, response.getToken());
                    prefManager.saveStringValue(AppConstants.K_PREFERENCES_KEY_NICK, email);
                    prefManager.saveStringValue(AppConstants.K_PREFERENCES_KEY_USERID, response.getIduser());
                    // AppConstants.firebaseToken is filled asynchronously by
                    // SplashActivity.getFirebaseToken, so it holds whatever value was present when
                    // the answer arrived.
                    prefManager.saveStringValue(AppConstants.K_PREFERENCES_KEY_DEVICE_TOKEN, AppConstants.firebaseToken);

                    startActivity(new Intent(RegisterActivity.this, TunnelProfileActivity.class));
                    finish();

                } else if (respCode == AppConstants.K_API_RESPONSE_RESULT_INVALID_APIKEY || respCode == AppConstants.K_API_RESPONSE_RESULT_ERROR) {
                    IOUtils.createErrorDialog(getApplicationContext(), getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
                } else if (respCode == AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN) {
                    IOUtils.createErrorDialog(RegisterActivity.this, getString(R.string.alert_title), "La sesión ha caducado");
                    // An expired session clears the stored login first, then opens the login
                    // screen and closes this one.
                    RequestUtils.logoutUser(RegisterActivity.this);
                    startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                    finish();
                } else if (respCode == AppConstants.K_API_RESPONSE_RESULT_SHORT_PASSWORD) { // La clave es demasiado corta
                    IOUtils.createErrorDialog(RegisterActivity.this, getString(R.string.alert_title), "La clave es demasiado corta");
                } else if (respCode == AppConstants.K_API_RESPONSE_RESULT_LARGE_PASSWORD) { // es larga
                    IOUtils.createErrorDialog(RegisterActivity.this, getString(R.string.alert_title), "La clave es demasiado larga");
                } else if (respCode == AppConstants.K_API_RESPONSE_RESULT_PASSWORD_FORMAT_ERROR) { // mal formato
                    IOUtils.createErrorDialog(RegisterActivity.this, getString(R.string.alert_title), "El formato de la clave no es correcto, sólo caracteres alfanuméricos");
                } else if (respCode == AppConstants.K_API_RESPONSE_RESULT_USER_EXISTS) { // usuario existente
                    IOUtils.createErrorDialog(RegisterActivity.this, getString(R.string.alert_title), "Existe un usuario registrado en trabajos.com con esos datos");
                } else if (respCode == AppConstants.K_API_RESPONSE_RESULT_EMAIL_FORMAT_ERROR) { // formato del email
                    IOUtils.createErrorDialog(RegisterActivity.this, getString(R.string.alert_title), "El formato del email no es correcto");
                } else {
                    IOUtils.createErrorDialog(RegisterActivity.this, getString(R.string.alert_title), "Se ha detectado un error\nPor favor, intentalo más tarde");
                }
            }

            // Left empty, so an error answer causes no dialog or navigation in this class.
            @Override
            public void onRegisterError(ResponseError error) {
            }
        };

        // Dismisses the progress dialog before the shared error handling runs, so a failed request
        // does not leave the spinner on screen.
        GenericVolleyResponseErrorListener errorListener = new GenericVolleyResponseErrorListener(this) {

            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                super.onErrorResponse(error);
            }
        };

        // Sends the same push token that is saved on success, so the server and the preferences
        // get one value.
        AccountRepository.getInstance(this).register(registerListener, errorListener, email, password, AppConstants.firebaseToken);
    }
}
