/*
 * Waits on the screen shown after a verification email has been sent, and polls the server for the
 * logged-in user's verified status while the activity is in the foreground. onResume posts a
 * repeating runnable on a main-thread Handler, and onPause removes it, so no polling runs while
 * the screen is hidden. Each poll asks AccountRepository about the user id stored in preferences.
 * A positive status opens MainActivity, and an invalid token logs the user out and opens
 * LoginActivity. The two buttons leave the screen by hand, either to change the email address or
 * to log out.
 */
package com.pelnenia.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.listener.response.GenericVolleyResponseErrorListener;
import com.pelnenia.listener.response.ResponseError;
import com.pelnenia.listener.response.UserStatusResponseListener;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.UserIsVerifiedResponse;
import com.pelnenia.repository.AccountRepository;
import com.pelnenia.utils.RequestUtils;

public class VerifyAccountEmailSentActivity extends AppCompatActivity {

    PreferenceManager preferenceManager;

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * the polling runnable runs on the main looper and can start activities directly.
     */
    Handler isUnverifiedHandler = new Handler();
    /**
     * Holds the instance currently posted so that stopIsUnverifiedTimer can remove exactly that
     * runnable; each onResume replaces it.
     */
    Runnable isUnverifiedRunnable;
    int delay = 5000; // Polling interval in milliseconds

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Trabajosandroid.setCurrentActivity(this);

        setContentView(R.layout.activity_unverified_account_email_sent);

        // From Lollipop on, the layout extends under the status bar while the bar stays visible;
        // older versions hide the status bar with FLAG_FULLSCREEN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        preferenceManager = new PreferenceManager(Trabajosandroid.getAppContext());

        ((TextView)findViewById(R.id.title)).setText("\u00a1EL EMAIL DE VERIFICACI\u00d3N HA SIDO ENVIADO!");
        ((TextView)findViewById(R.id.description)).setText("Por favor, pulsa en el enlace de verificaci\u00f3n del correo electr\u00f3nico que te hemos enviado desde soporte@ejemplo.example");

        final Button resendEmailBtn = findViewById(R.id.resend_email_btn);
        resendEmailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Finishing takes this screen off the back stack, and the finish also runs onPause,
            // which stops the polling.
            Intent intent = new Intent(VerifyAccountEmailSentActivity.this, VerifyAccountChangeEmailActivity.class);
                startActivity(intent);
                finish();
            }
        });

        final Button logoutBtn = findViewById(R.id.logout_btn);
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user is logged out before LoginActivity starts, and finish keeps Back from
                // returning here.
                RequestUtils.logoutUser(Trabajosandroid.getAppContext());
                Intent intent = new Intent(VerifyAccountEmailSentActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // The start here pairs with the stop in onPause, so only one loop runs at a time. The
        // first check comes one delay after resume: a resume at 0 s gives checks at 5 s, 10 s, 15
        // s and so on.
        startIsUnverifiedTimer();
        super.onResume();
    }

    @Override
    protected void onPause() {
        stopIsUnverifiedTimer();
        super.onPause();
    }

    private void startIsUnverifiedTimer() {
        // The runnable posts itself again after each check, which gives a fixed-period loop that
        // only removeCallbacks ends. The request is asynchronous, so a slow answer can overlap the
        // next check.
        isUnverifiedHandler.postDelayed(isUnverifiedRunnable = new Runnable() {
            public void run() {
                getUserIsVerified();
                isUnverifiedHandler.postDelayed(this, delay);
            }
        }, delay);
    }

    private void stopIsUnverifiedTimer() {
        isUnverifiedHandler.removeCallbacks(isUnverifiedRunnable);
    }

    private void getUserIsVerified()
    {
        // Each poll builds a new listener and a new request.
        UserStatusResponseListener isUnverifiedResponseListener = new UserStatusResponseListener<UserIsVerifiedResponse>(UserIsVerifiedResponse.class, Trabajosandroid.getAppContext()){
            @Override
            public void onUserStatusSuccessfull(UserIsVerifiedResponse response) {
                // Integer.valueOf throws NumberFormatException if the result is not a whole
                // number.
                int result = Integer.valueOf(response.getResult());
                if (result == AppConstants.K_API_RESPONSE_RESULT_OK) {
                    // The status is saved as a string and read back from preferences, so the
                    // redirect follows the saved value. Any status above 0 counts as verified; 0
                    // or below keeps the screen polling.
                    preferenceManager.saveStringValue(AppConstants.K_PREFERENCES_KEY_ISVERIFIED,String.valueOf(response.getStatus()));
                    if (Integer.valueOf(preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_ISVERIFIED)) > 0) {
                        // If user was verified; redirect it to MainActivity
                        Intent intent = new Intent(VerifyAccountEmailSentActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
                else if(result == AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN) {
                    // Si no está logado -> Loguear.
                    RequestUtils.logoutUser(Trabajosandroid.getAppContext());
                    // Finishing runs onPause, which stops polling, so no further request follows
                    // the logout.
                    Intent intent = new Intent(VerifyAccountEmailSentActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            // Errors reported through this listener change nothing on screen, and the next
            // scheduled poll asks again. Result codes other than the two handled above behave the
            // same way.
            @Override
            public void onUserStatusError(ResponseError errorResponse) {
            }
        };

        // The request uses the user id saved in preferences. Volley-level failures go to the
        // generic error listener, and polling continues either way.
        AccountRepository
                .getInstance(this)
                .getLoggedUserIsVerified(isUnverifiedResponseListener, new GenericVolleyResponseErrorListener(this) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                    }
                }, preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID));
    }
}
