/*
 * Runs at app launch: it starts the country and area downloads, makes sure a language code is set,
 * and after a fixed delay picks the first real screen. Both lists are cached as JSON in
 * preferences through the shared prefManager field, and StatesActivity reads the country cache
 * later. After the delay, a stored session token leads to a chain of requests: getUserIsVerified
 * saves the verification status, then getUserMainCurriculum reads that value along with the CV
 * flags. Together they choose among the main, unverified and tunnel screens. Without a token the
 * welcome screen opens. The push token fetch is started at the same moment and is not awaited.
 */
package com.pelnenia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.android.volley.VolleyError;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.listener.response.AreasResponseListener;
import com.pelnenia.listener.response.CountriesResponseListener;
import com.pelnenia.listener.response.GenericVolleyResponseErrorListener;
import com.pelnenia.listener.response.MainCurriculumResponseListener;
import com.pelnenia.listener.response.ResponseError;
import com.pelnenia.listener.response.UserStatusResponseListener;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.AreaResponse;
import com.pelnenia.model.CountryResponse;
import com.pelnenia.model.Curriculum;
import com.pelnenia.model.MainCurriculumResponse;
import com.pelnenia.model.UserIsVerifiedResponse;
import com.pelnenia.repository.AccountRepository;
import com.pelnenia.repository.AreasRepository;
import com.pelnenia.repository.CountriesRepository;
import com.pelnenia.repository.CurriculumsRepository;
import com.pelnenia.utils.IOUtils;
import com.pelnenia.utils.RequestUtils;

public class SplashActivity extends Activity {
    /**
     * Created in onCreate before any request starts, because every listener below writes to it or
     * reads from it.
     */
    private PreferenceManager prefManager;
    /**
     * Delay in milliseconds before routing, passed to Handler.postDelayed.
     */
    private final int SPLASH_DISPLAY_LENGTH = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        Trabajosandroid.setCurrentActivity(this);
        setContentView(R.layout.activity_splash);
        prefManager = new PreferenceManager(this);

        // These two requests are not awaited, so their answers may come back before or after the
        // routing below runs.
        getCountryList();
        getAreaList();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // When no language code is stored yet, K_DEFAULT_COUNTRY is saved as the device language.
        if (IOUtils.getDeviceLanguageCode(Trabajosandroid.getAppContext()).equals("")) {
            IOUtils.setDeviceLanguageCode(Trabajosandroid.getAppContext(), AppConstants.K_DEFAULT_COUNTRY);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Starts the push token fetch without waiting for it; the requests below do not
                // send this token.
                getFirebaseToken();

                // A stored session token, written by login or by RegisterActivity, means a
                // returning user, who goes through the status and CV checks instead of the welcome
                // screen.
                if (!prefManager.getStringValue(AppConstants.K_PREFERENCES_KEY_TOKEN).isEmpty() && !prefManager.getStringValue(AppConstants.K_PREFERENCES_KEY_TOKEN).equals(null)) {
                    getUserIsVerified();
                } else {
                    startActivity(new Intent(SplashActivity.this, WelcomeActivity.class));
                    finish();
                }
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * On code 0 the status is stored as a string under "isverified", which getUserMainCurriculum
     * then reads. On code 3 the session is cleared and login opened. The CV lookup follows for
     * every other result code and for an error answer, with the stored "isverified" kept.
     */
    private void getUserIsVerified() {
        // The listener is built with the application context rather than this activity.
        UserStatusResponseListener userStatusResponseListener = new UserStatusResponseListener<UserIsVerifiedResponse>(UserIsVerifiedResponse.class, Trabajosandroid.getAppContext()) {
            @Override
            public void onUserStatusSuccessfull(UserIsVerifiedResponse response) {
                int respCode = Integer.valueOf(response.getResult());
                if (respCode == AppConstants.K_API_RESPONSE_RESULT_OK) {
                    prefManager.saveStringValue(AppConstants.K_PREFERENCES_KEY_ISVERIFIED, String.valueOf(response.getStatus()));
                } else if (respCode == AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN) {
                    RequestUtils.logoutUser(Trabajosandroid.getAppContext());
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    finish();
                    // Returns so that a logged-out user does not also trigger the CV lookup.
                    return;
                }

                getUserMainCurriculum();
            }

            @Override
            public void onUserStatusError(ResponseError error) {
                getUserMainCurriculum();
            }
        };

        // Only delegates, so when the request fails this class never moves past the splash screen.
        GenericVolleyResponseErrorListener errorListener = new GenericVolleyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        };

        // Uses the user id saved at login or registration.
        AccountRepository.getInstance(this).getLoggedUserIsVerified(userStatusResponseListener, errorListener, prefManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID));
    }

    private void getUserMainCurriculum() {
        MainCurriculumResponseListener responseListener = new MainCurriculumResponseListener<MainCurriculumResponse>(MainCurriculumResponse.class, Trabajosandroid.getAppContext(), null) {
            @Override
            public void onGetMainCurriculumSuccessfull(MainCurriculumResponse response) {
                int respCode = Integer.valueOf(response.getResult());

                if (respCode == AppConstants.K_API_RESPONSE_RESULT_OK) {
                    Curriculum curriculum = response.getCurriculum();

                    if (curriculum != null) {
                        // Copies the id from the envelope into the curriculum so that the JSON
                        // cached below carries it.
                        curriculum.setCurriculumId(response.getCurriculumId());

                        // A complete CV goes to the verification check; otherwise the first
                        // unfinished step wins, in the order profile, experience, education. For
                        // example, iscomplete 0, profilecompleted 1 and experiencecompleted 0
                        // opens TunnelExperienceActivity. If all three steps are at 1 or above
                        // while iscomplete is 0, no branch navigates.
                        if (curriculum.getIscomplete() > 0) {
                            // Reads the status string saved by getUserIsVerified: "1" opens
                            // MainActivity and "0" opens UnverifiedAccountActivity. A non-numeric
                            // stored value makes Integer.valueOf throw.
                            if (prefManager.getStringValue(AppConstants.K_PREFERENCES_KEY_ISVERIFIED) != null && Integer.valueOf(prefManager.getStringValue(AppConstants.K_PREFERENCES_KEY_ISVERIFIED)) > 0) {
                                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                                finish();
                            } else {
                                //ACCOUNT IS NOT VERIFIED
                                startActivity(new Intent(SplashActivity.this, UnverifiedAccountActivity.class));
                                finish();
                            }
                        } else if (curriculum.getProfilecompleted() < 1) {
                            startActivity(new Intent(SplashActivity.this, TunnelProfileActivity.class));
                            finish();
                        } else if (curriculum.getExperiencecompleted() < 1) {
                            startActivity(new Intent(SplashActivity.this, TunnelExperienceActivity.class));
                            finish();
                        } else if (curriculum.getEducationcompleted() < 1) {
                            startActivity(new Intent(SplashActivity.this, TunnelEducationActivity.class));
                            finish();
                        }
                    } else {
                        startActivity(new Intent(SplashActivity.this, TunnelProfileActivity.class));
                        finish();
                    }

                    // Runs even after a navigation branch, because startActivity and finish do not
                    // return early, so the fetched curriculum is always cached on an OK answer.
                    prefManager.saveStringValue(AppConstants.K_PREFERENCES_KEY_CURRICULUM, new Gson().toJson(curriculum));
                } else if (respCode == AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN) {
                    IOUtils.createErrorDialog(SplashActivity.this, getString(R.string.alert_title), "La sesión ha caducado");
                    RequestUtils.logoutUser(SplashActivity.this);
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    finish();
                } else {
                    IOUtils.createErrorDialog(SplashActivity.this, getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
                }
            }

            @Override
            public void onGetMainCurriculumError(ResponseError error) {
                // An error answer only shows a dialog and leaves the user on the splash screen.
                IOUtils.createErrorDialog(SplashActivity.this, getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
            }
        };

        GenericVolleyResponseErrorListener errorListener = new GenericVolleyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        };

        CurriculumsRepository.getInstance(this).getMainCurriculum(responseListener, errorListener, prefManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * On an OK answer the whole response is cached as JSON under the countries key, which
     * StatesActivity parses back into CountryResponse. Any other answer keeps the previously
     * cached value.
     */
    private void getCountryList() {
        CountriesResponseListener responseListener = new CountriesResponseListener<CountryResponse>(CountryResponse.class, Trabajosandroid.getAppContext()) {
            @Override
            public void onCountriesSuccessfull(CountryResponse response) {
                int respCode = Integer.valueOf(response.getResult());
                if (respCode == AppConstants.K_API_RESPONSE_RESULT_OK) {
                    Gson gson = new GsonBuilder().create();
                    prefManager.saveStringValue(AppConstants.K_PREFERENCES_KEY_COUNTRIES, gson.toJson(response));
                }
            }

            @Override
            public void onCountriesError(ResponseError error) {
            }
        };

        GenericVolleyResponseErrorListener errorListener = new GenericVolleyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        };

        CountriesRepository.getInstance(this).getCountries(responseListener, errorListener, AppConstants.K_LANGUAGE);
    }

    /**
     * Works like getCountryList but caches the areas response under its own key.
     */
    private void getAreaList() {
        AreasResponseListener responseListener = new AreasResponseListener<AreaResponse>(AreaResponse.class, Trabajosandroid.getAppContext()) {
            @Override
            public void onAreasSuccessfull(AreaResponse response) {
                int respCode = Integer.valueOf(response.getResult());
                if (respCode == AppConstants.K_API_RESPONSE_RESULT_OK) {
                    Gson gson = new GsonBuilder().create();
                    prefManager.saveStringValue(AppConstants.K_PREFERENCES_KEY_AREAS, gson.toJson(response));
                }
            }

            @Override
            public void onAreasError(ResponseError error) {
            }
        };

        GenericVolleyResponseErrorListener errorListener = new GenericVolleyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        };

        AreasRepository.getInstance(this).getAreas(responseListener, errorListener, AppConstants.K_LANGUAGE);
    }

    /**
     * The token goes into the static AppConstants.firebaseToken, which RegisterActivity sends and
     * stores when a user signs up.
     */
    private void getFirebaseToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(
                (@NonNull Task<String> task) -> {
                    // A task that has not completed leaves the token unchanged.
                    if (!task.isComplete()) return;

                    // getResult throws when the task failed; that exception is swallowed, so the
                    // previous token value stays.
                    try {
                        AppConstants.firebaseToken = task.getResult();
                    } catch (Exception exc) {
                    }
                });
    }
}
