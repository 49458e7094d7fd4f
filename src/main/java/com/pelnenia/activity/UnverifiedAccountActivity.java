/*
 * Shows a waiting screen to a logged-in user whose account email is not yet verified, and polls
 * the server every five seconds until verification is confirmed. The greeting uses the name from
 * the stored curriculum, or the stored nick if there is none. Polling follows the lifecycle:
 * onResume schedules the repeating check on a main-thread Handler and onPause removes it, so no
 * checks run while the screen is hidden. Each check calls getUserIsVerified, which saves the
 * returned status and opens MainActivity when it is positive, or logs out to LoginActivity when
 * the token is rejected. The two buttons lead to the email-change screen or log out, and each one
 * finishes this activity.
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
import com.google.gson.Gson;
import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.listener.response.GenericVolleyResponseErrorListener;
import com.pelnenia.listener.response.ResponseError;
import com.pelnenia.listener.response.UserStatusResponseListener;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.Curriculum;
import com.pelnenia.model.UserIsVerifiedResponse;
import com.pelnenia.repository.AccountRepository;
import com.pelnenia.utils.RequestUtils;

public class UnverifiedAccountActivity extends AppCompatActivity {

    PreferenceManager preferenceManager;
    Curriculum curriculum;

    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * posted runnables run on the UI thread and can start activities directly.
     */
    Handler isUnverifiedHandler = new Handler();
    /**
     * Holds the runnable scheduled by the latest startIsUnverifiedTimer call so that
     * stopIsUnverifiedTimer can remove it; every resume replaces it.
     */
    Runnable isUnverifiedRunnable;
    int delay = 5000; //milliseconds


    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Trabajosandroid.setCurrentActivity(this);
        setContentView(R.layout.activity_unverified_account);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        preferenceManager= new PreferenceManager(Trabajosandroid.getAppContext());
        Gson gson = new Gson();
        // Gson returns null for a missing or empty stored string, which sends the greeting to the
        // nick branch below.
        curriculum = gson.fromJson(preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_CURRICULUM), Curriculum.class);
        TextView title= (TextView)findViewById(R.id.title);
        if(curriculum!=null){
            title.setText("Hola "+curriculum.getName()+"\nTu cuenta está pendiente de verificar");
        }else{
            title.setText("Hola "+preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_NICK)+"\nTu cuenta está pendiente de verificar");
        }
        TextView description= (TextView)findViewById(R.id.description);
        // The stored nick is shown as the address the verification mail was sent to.
        description.setText("Por favor, pulsa en el enlace de verificación del correo electrónico que te hemos enviado a "+preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_NICK)+" desde atencion@empleo.example");
        Button resendEmailButton=(Button)findViewById(R.id.resend_email_btn);
        resendEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UnverifiedAccountActivity.this, VerifyAccountChangeEmailActivity.class));
                // Finishing leads to onPause, which cancels the pending status check.
                finish();
            }
        });
        Button logoutButton=(Button)findViewById(R.id.logout_btn);
        logoutButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                RequestUtils.logoutUser(Trabajosandroid.getAppContext());
                startActivity(new Intent(UnverifiedAccountActivity.this, LoginActivity.class));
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
        // The timer starts before super.onResume, and its first check fires only after delay, not
        // at once.
        startIsUnverifiedTimer();
        super.onResume();
    }

    @Override
    protected void onPause() {
        stopIsUnverifiedTimer();
        super.onPause();

    }

    /**
     * Each run sends one status request and then re-posts itself, so checks happen at 5 s, 10 s,
     * 15 s and so on after resume. The re-post does not wait for the reply, so a slow response can
     * still be pending when the next request goes out.
     */
    private void startIsUnverifiedTimer() {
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

    /**
     * Asks AccountRepository for the verification status of the stored user id. Result codes other
     * than OK and invalid-token, and anything reported through onUserStatusError, leave the screen
     * unchanged, so the next tick simply asks again.
     */
    private void getUserIsVerified(){
        UserStatusResponseListener isUnverifiedResponseListener=new UserStatusResponseListener<UserIsVerifiedResponse>(UserIsVerifiedResponse.class, Trabajosandroid.getAppContext()) {
            @Override
            public void onUserStatusSuccessfull(UserIsVerifiedResponse response) {
                // Integer.valueOf throws NumberFormatException if the result string is not
                // numeric.
                int result = Integer.valueOf(response.getResult());
                switch (result) {
                    case AppConstants.K_API_RESPONSE_RESULT_OK:
                        preferenceManager.saveStringValue(AppConstants.K_PREFERENCES_KEY_ISVERIFIED, String.valueOf(response.getStatus()));
                        // The status is saved as a string and then read back and parsed. For
                        // example, status 1 is stored as "1", parsed to 1 and opens MainActivity,
                        // while 0 keeps the user on this screen.
                        int isVerified = Integer.valueOf(preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_ISVERIFIED));
                        if ( isVerified> 0) {//verificada o reverificada
                            startActivity(new Intent(UnverifiedAccountActivity.this, MainActivity.class));
                            finish();
                        }
                        break;
                    case AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN:
                        //Token has expired. login out
                        RequestUtils.logoutUser(Trabajosandroid.getAppContext());
                        startActivity(new Intent(UnverifiedAccountActivity.this, LoginActivity.class));
                        finish();
                        break;
                }
            }

            @Override
            public void onUserStatusError(ResponseError responseError) {

            }
        };
        AccountRepository.getInstance(UnverifiedAccountActivity.this).getLoggedUserIsVerified(isUnverifiedResponseListener, new GenericVolleyResponseErrorListener(this){
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures go to the generic listener, and polling goes on because the
                // runnable has already re-posted itself.
                super.onErrorResponse(error);

            }
        },preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID));
    }
}
