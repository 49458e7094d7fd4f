/*
 * Signs a user in and then routes them to the next screen by the state of their account. A valid
 * email and password trigger a chain of three requests, each started from the previous one's
 * success callback: login, then verification status, then main curriculum. Shared preferences
 * carry the state between them. The login step saves the token, email, user id and device token
 * there. The status step writes the verified flag, and the curriculum step reads the user id and
 * verified flag back. The curriculum's completion flags then pick MainActivity,
 * UnverifiedAccountActivity or one of the profile, experience or education tunnel screens. Buttons
 * also lead to password recovery and registration.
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

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.listener.response.GenericVolleyResponseErrorListener;
import com.pelnenia.listener.response.LoginResponseListener;
import com.pelnenia.listener.response.MainCurriculumResponseListener;
import com.pelnenia.listener.response.ResponseError;
import com.pelnenia.listener.response.UserStatusResponseListener;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.Curriculum;
import com.pelnenia.model.MainCurriculumResponse;
import com.pelnenia.model.User;
import com.pelnenia.model.UserIsVerifiedResponse;
import com.pelnenia.repository.AccountRepository;
import com.pelnenia.repository.CurriculumsRepository;
import com.pelnenia.utils.IOUtils;
import com.pelnenia.utils.ProgressDialogGenerator;
import com.pelnenia.utils.RequestUtils;

public class LoginActivity extends AppCompatActivity {

    EditText emailField;
    TextInputLayout emailInput;

    EditText passwordField;
    TextInputLayout passwordInput;

    /**
     * Created in onCreate and used by the later callbacks to store and read the verified flag, the
     * user id and the curriculum.
     */
    PreferenceManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Trabajosandroid.setCurrentActivity(this);

        this.prefManager = new PreferenceManager(this);

        setContentView(R.layout.activity_login);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        emailField = (EditText) findViewById(R.id.login_email_edittext);
        emailInput = (TextInputLayout) findViewById(R.id.input_login_email);

        passwordField = (EditText) findViewById(R.id.login_password_edittext);
        passwordInput = (TextInputLayout) findViewById(R.id.input_login_password);

        Button btnLogin = (Button) findViewById(R.id.login_btn);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginButtonClicked();
            }
        });

        Button btnBackLogin = (Button) findViewById(R.id.login_forgot_password_btn);
        btnBackLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the register button below, this finishes the login screen after starting
                // the next one, so Back does not return to it.
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
                finish();
            }
        });

        Button createAccount = (Button) findViewById(R.id.login_register_btn);
        createAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void loginButtonClicked() {
        // Declared final because the success callback saves this email as the nick.
        final String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        emailInput.setError("");
        passwordInput.setError("");

        // Both fields are checked independently inside this branch, so a form with both fields
        // empty shows an error under each field at once.
        if (email.isEmpty() || password.isEmpty()) {
            if (email.isEmpty()) emailInput.setError(getString(R.string.login_email_empty));
            if (password.isEmpty()) passwordInput.setError(getString(R.string.login_password_empty));

        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailInput.setError(getString(R.string.login_email_format));

        } else {

            // The dialog goes to the listener's constructor. It is dismissed directly only in the
            // Volley error path.
            final ProgressDialog loading = ProgressDialogGenerator.generate(LoginActivity.this);
            loading.show();

            LoginResponseListener loginResponseListener = new LoginResponseListener<User>(User.class, LoginActivity.this, loading) {
                @Override
                public void onLoginSuccessful(User response) {

                    int result = Integer.valueOf(response.getResult());

                    switch (result) {
                        case AppConstants.K_API_RESPONSE_RESULT_OK: {
                            // Saving the user id here must happen before getUserIsVerified and
                            // getUserMainCurriculum run, because both read it back from
                            // preferences to build their requests.
                            PreferenceManager prefs = new PreferenceManager(Trabajosandroid.getAppContext());
                            prefs.saveStringValue(AppConstants.K_PREFERENCES_KEY_TOKEN, response.getToken());
                            prefs.saveStringValue(AppConstants.K_PREFERENCES_KEY_NICK, email);
                            prefs.saveStringValue(AppConstants.K_PREFERENCES_KEY_USERID, response.getIduser());
                            prefs.saveStringValue(AppConstants.K_PREFERENCES_KEY_DEVICE_TOKEN, AppConstants.firebaseToken);

                            getUserIsVerified();


                            break;
                        }
                        case AppConstants.K_API_RESPONSE_RESULT_ERROR: {

                            // The generic error and the invalid API key code show the same dialog,
                            // built on the application context.
                            IOUtils.createErrorDialog(getApplicationContext(), getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");


                            break;
                        }
                        case AppConstants.K_API_RESPONSE_RESULT_INVALID_APIKEY: {

                            IOUtils.createErrorDialog(getApplicationContext(), getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");

                            break;
                        }

                        // Any other result code, such as a rejected credential pair, is shown as
                        // an error under the email field, with the password field left clear.
                        default: {
                            emailInput.setError("El Usuario o la contraseña no son válidos");
                        }
                    }
                }

                @Override
                public void onLoginError(ResponseError error) {
                }
            };

            // Sends the email, password and the Firebase token held in AppConstants. On a
            // transport failure the progress dialog is dismissed before the superclass handles the
            // error.
            AccountRepository.getInstance(LoginActivity.this).login(loginResponseListener, new GenericVolleyResponseErrorListener(LoginActivity.this) {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loading.dismiss();
                    super.onErrorResponse(error);
                }
            }, email, password, AppConstants.firebaseToken);
        }
    }

    /**
     * Fetches whether the logged-in user is verified and stores the answer. Every result code,
     * including invalid token after logout, falls through to getUserMainCurriculum. If the error
     * callback or the Volley error listener fires instead, the chain stops and no next screen is
     * opened.
     */
    private void getUserIsVerified() {

        UserStatusResponseListener userStatusResponseListener = new UserStatusResponseListener<UserIsVerifiedResponse>(UserIsVerifiedResponse.class, Trabajosandroid.getAppContext()) {
            @Override
            public void onUserStatusSuccessfull(UserIsVerifiedResponse response) {
                int result = Integer.valueOf(response.getResult());

                switch (result) {
                    case AppConstants.K_API_RESPONSE_RESULT_OK:

                        // The status is stored as a string and parsed back with Integer.valueOf in
                        // the curriculum routing, where a value above 0 counts as verified.
                        prefManager.saveStringValue(AppConstants.K_PREFERENCES_KEY_ISVERIFIED, String.valueOf(response.getStatus()));

                        break;
                    case AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN:
                        RequestUtils.logoutUser(Trabajosandroid.getAppContext());
                        break;
                    default:
                        break;
                }

                getUserMainCurriculum();
            }

            @Override
            public void onUserStatusError(ResponseError error) {

            }
        };

        AccountRepository.getInstance(LoginActivity.this).getLoggedUserIsVerified(userStatusResponseListener, new GenericVolleyResponseErrorListener(LoginActivity.this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }, prefManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID));
    }

    /**
     * Loads the user's main curriculum, saves it to preferences and opens the screen that matches
     * its completion state. On an invalid token or any other code it only shows a dialog, and the
     * user stays on the login screen.
     */
    private void getUserMainCurriculum() {

        MainCurriculumResponseListener mainCurriculumResponseListener = new MainCurriculumResponseListener<MainCurriculumResponse>(MainCurriculumResponse.class, Trabajosandroid.getAppContext(), null) {
            @Override
            public void onGetMainCurriculumSuccessfull(MainCurriculumResponse response) {
                int result = Integer.valueOf(response.getResult());

                switch (result) {
                    case AppConstants.K_API_RESPONSE_RESULT_OK:

                        Curriculum curriculum = response.getCurriculum();

                        // A missing curriculum sends the user to the profile tunnel, the same as
                        // an incomplete profile.
                        if (curriculum != null) {
                            // The id arrives beside the curriculum in the response and is copied
                            // onto it so that the JSON saved below includes it.
                            curriculum.setCurriculumId(response.getCurriculumId());

                            if (curriculum.getIscomplete() > 0) {
                                // The null and empty checks come before Integer.valueOf so that a
                                // missing flag is never parsed. For example, a stored "1" opens
                                // MainActivity, while "0", "" or no value opens
                                // UnverifiedAccountActivity.
                                if(prefManager.getStringValue(AppConstants.K_PREFERENCES_KEY_ISVERIFIED)!=null && !prefManager.getStringValue(AppConstants.K_PREFERENCES_KEY_ISVERIFIED).equals("") && Integer.valueOf(prefManager.getStringValue(AppConstants.K_PREFERENCES_KEY_ISVERIFIED))>0) {
                                    final Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
                                    startActivity(mainIntent);
                                    finish();
                                }
                                else {
                                    final Intent unverifiedIntent = new Intent(LoginActivity.this, UnverifiedAccountActivity.class);
                                    startActivity(unverifiedIntent);
                                    finish();
                                }
                            }
                            else {
                                // Steps are checked in the fixed order profile, experience,
                                // education, and the first one flagged below 1 wins. For example,
                                // profile 1 and experience 0 open the experience tunnel whatever
                                // the education flag is. If all three are at least 1 while
                                // iscomplete is not above 0, no screen is started.
                                if (curriculum.getProfilecompleted() < 1) {
                                    final Intent profileIntent = new Intent(LoginActivity.this, TunnelProfileActivity.class);
                                    startActivity(profileIntent);
                                    finish();

                                } else if (curriculum.getExperiencecompleted() < 1) {
                                    final Intent experienceIntent = new Intent(LoginActivity.this, TunnelExperienceActivity.class);
                                    startActivity(experienceIntent);
                                    finish();

                                } else if (curriculum.getEducationcompleted() < 1) {
                                    final Intent educationIntent = new Intent(LoginActivity.this, TunnelEducationActivity.class);
                                    startActivity(educationIntent);
                                    finish();

                                }
                            }

                        } else {
                            final Intent profileIntent = new Intent(LoginActivity.this, TunnelProfileActivity.class);
                            startActivity(profileIntent);
                            finish();
                        }

                        // Runs after any startActivity above, in the same callback. When the
                        // curriculum is null, Gson writes the string "null".
                        prefManager.saveStringValue(AppConstants.K_PREFERENCES_KEY_CURRICULUM, new Gson().toJson(curriculum));

                        break;
                    case AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN:
                        // An expired session shows a dialog and clears the login state, but does
                        // not navigate, since this is already the login screen.
                        IOUtils.createErrorDialog(LoginActivity.this, LoginActivity.this.getString(R.string.alert_title), "La sesión ha caducado");
                        RequestUtils.logoutUser(LoginActivity.this);
                        break;
                    default:
                        IOUtils.createErrorDialog(LoginActivity.this, LoginActivity.this.getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
                        break;
                }
            }

            @Override
            public void onGetMainCurriculumError(ResponseError error) {
                IOUtils.createErrorDialog(LoginActivity.this, LoginActivity.this.getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
            }
        };

        // The user id comes from the preferences written in the login success callback.
        CurriculumsRepository.getInstance(LoginActivity.this).getMainCurriculum(mainCurriculumResponseListener, new GenericVolleyResponseErrorListener(LoginActivity.this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }, prefManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID));
    }
}
