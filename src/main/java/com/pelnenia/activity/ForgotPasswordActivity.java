/*
 * Lets a user request a password reset by email. A click on the reset button validates the typed
 * address locally: it must be non-empty and must match Android's email pattern. Only then is a
 * progress dialog shown and the address sent through AccountRepository.forgotPassword. The reply's
 * result code decides the outcome: on success the confirmation text appears and the reset button
 * disappears, while error codes show a dialog or a message under the email field. A separate
 * button returns to LoginActivity.
 */
package com.pelnenia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.listener.response.GenericVolleyResponseErrorListener;
import com.pelnenia.listener.response.LoginResponseListener;
import com.pelnenia.listener.response.ResponseError;
import com.pelnenia.model.User;
import com.pelnenia.repository.AccountRepository;
import com.pelnenia.utils.IOUtils;
import com.pelnenia.utils.ProgressDialogGenerator;

public class ForgotPasswordActivity extends AppCompatActivity {

    EditText emailField;
    TextInputLayout emailInput;

    TextView forgotPasswordEmailSentText;

    Button forgotPasswordButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Trabajosandroid.setCurrentActivity(this);
        setContentView(R.layout.activity_forgot_password);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        emailField = (EditText) findViewById(R.id.forgot_password_email_edittext);
        emailInput = (TextInputLayout) findViewById(R.id.input_forgot_password_email);

        forgotPasswordEmailSentText = (TextView) findViewById(R.id.forgot_password_email_sent_text);
        // The confirmation text stays hidden until the server reports success for the reset
        // request.
        forgotPasswordEmailSentText.setVisibility(View.GONE);

        Button btnBackLogin = (Button) findViewById(R.id.forgot_password_login_btn);

        btnBackLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting LoginActivity and finishing this screen replaces it rather than
                // stacking it, so Back from login does not return here.
                startActivity(new Intent(ForgotPasswordActivity.this, LoginActivity.class));
                finish();
            }
        });

        forgotPasswordButton = (Button) findViewById(R.id.forgot_password_btn);

        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPasswordButtonClicked();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void forgotPasswordButtonClicked() {

        String email = emailField.getText().toString();

        // Clears the previous error first so that a message from an earlier attempt does not stay
        // after the input is corrected.
        emailInput.setError("");

        // The empty check runs before the pattern check, so a blank field gets the "empty" message
        // rather than the "format" one. A value with no @ sign passes the first check and fails
        // the second.
        if (email.isEmpty()) {
            emailInput.setError(getString(R.string.login_email_empty));

        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailInput.setError(getString(R.string.login_email_format));

        } else {

            // The dialog is passed to the listener's constructor and is also dismissed directly in
            // the Volley error path below.
            final ProgressDialog loading = ProgressDialogGenerator.generate(ForgotPasswordActivity.this);
            loading.show();

            // LoginResponseListener is reused here, typed to User. Only the result code of the
            // parsed reply is used.
            LoginResponseListener loginResponseListener = new LoginResponseListener<User>(User.class, ForgotPasswordActivity.this,loading) {
                @Override
                public void onLoginSuccessful(User response) {

                    int result = Integer.valueOf(response.getResult());

                    switch (result) {
                        case AppConstants.K_API_RESPONSE_RESULT_OK: {

                            forgotPasswordEmailSentText.setVisibility(View.VISIBLE);
                            // Hiding the button after success means the user cannot send the same
                            // request again from this screen.
                            forgotPasswordButton.setVisibility(View.GONE);
                            break;
                        }
                        case AppConstants.K_API_RESPONSE_RESULT_ERROR: {

                            // The generic error and the invalid API key code show the same
                            // message. The dialog is built on the application context, not on this
                            // activity.
                            IOUtils.createErrorDialog(getApplicationContext(), getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");

                            break;
                        }
                        case AppConstants.K_API_RESPONSE_RESULT_INVALID_APIKEY: {

                            IOUtils.createErrorDialog(getApplicationContext(), getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");

                            break;
                        }

                        // Any result code not matched above is treated as an unknown user and
                        // reported under the email field.
                        default: {
                            emailInput.setError("El Usuario no es correcto");
                        }
                    }
                }

                @Override
                public void onLoginError(ResponseError error) {
                }
            };

            // Only the email is sent. The anonymous error listener dismisses the progress dialog
            // before the superclass handles the failure.
            AccountRepository.getInstance(ForgotPasswordActivity.this).forgotPassword(loginResponseListener, new GenericVolleyResponseErrorListener(ForgotPasswordActivity.this) {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loading.dismiss();
                    super.onErrorResponse(error);
                }
            }, email);
        }
    }
}
