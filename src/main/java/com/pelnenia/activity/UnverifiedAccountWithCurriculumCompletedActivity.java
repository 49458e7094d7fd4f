/*
 * Shows the same kind of waiting screen for an unverified account once the user's required
 * information is complete. It reuses the activity_unverified_account layout, with a congratulation
 * title and a longer explanation. While the screen is resumed, it polls the verification status
 * every five seconds through a main-thread Handler, and it stops polling when paused. A positive
 * stored status opens MainActivity and an invalid token logs out to LoginActivity. The two buttons
 * lead to the email-change screen or to logout, and each one finishes this screen.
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

public class UnverifiedAccountWithCurriculumCompletedActivity extends AppCompatActivity {

    PreferenceManager preferenceManager;
    /**
     * Bound to the main looper because the activity is constructed on the main thread, so the poll
     * callback can start activities.
     */
    Handler isUnverifiedHandler = new Handler();
    /**
     * Every startIsUnverifiedTimer call reassigns this field. removeCallbacks only removes the
     * latest instance, which is the pending one because each onResume is paired with an onPause.
     */
    Runnable isUnverifiedRunnable;
    int delay = 5000; //milliseconds


    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Trabajosandroid.setCurrentActivity(this);
        // The title and description views of the shared layout are overwritten below, so the
        // layout's own texts are not what the user sees.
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
        TextView title= (TextView)findViewById(R.id.title);
        title.setText("ENHORABUENA");
        TextView description= (TextView)findViewById(R.id.description);
        // The stored nick is used as the address the verification mail was sent to.
        description.setText("Ya has completado tu información necesaria pero tu cuenta está aún sin verificar.\nPor favor, pulsa en el enlace de verificación del correo electrónico que te hemos enviado a "+preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_NICK)+" desde atencion@empleo.example");
        Button resendEmailButton=(Button)findViewById(R.id.resend_email_btn);
        resendEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UnverifiedAccountWithCurriculumCompletedActivity.this, VerifyAccountChangeEmailActivity.class));
                // Finishing is followed by onPause, which cancels the scheduled status check.
                finish();
            }
        });
        Button logoutButton=(Button)findViewById(R.id.logout_btn);
        logoutButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                RequestUtils.logoutUser(Trabajosandroid.getAppContext());
                startActivity(new Intent(UnverifiedAccountWithCurriculumCompletedActivity.this, LoginActivity.class));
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
        // Starting here and stopping in onPause means checking resumes whenever the user comes
        // back, for example after tapping the link in a mail app; the first check runs 5000 ms
        // later.
        startIsUnverifiedTimer();
        super.onResume();
    }

    @Override
    protected void onPause() {
        stopIsUnverifiedTimer();
        super.onPause();

    }

    /**
     * Each run sends one status request and schedules the next run delay ms later, whether or not
     * the previous response has arrived.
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
     * Fetches the verification status for the stored user id. Only the OK and invalid-token
     * results lead to any action. Any other result, and any error reported through
     * onUserStatusError, is ignored, and the next poll tries again.
     */
    private void getUserIsVerified(){
        UserStatusResponseListener isUnverifiedResponseListener=new UserStatusResponseListener<UserIsVerifiedResponse>(UserIsVerifiedResponse.class, Trabajosandroid.getAppContext()) {
            @Override
            public void onUserStatusSuccessfull(UserIsVerifiedResponse response) {
                int result = Integer.valueOf(response.getResult());
                switch (result) {
                    case AppConstants.K_API_RESPONSE_RESULT_OK:
                        // The status is written as a string, then read back and parsed: status 2
                        // becomes "2", then 2, which is greater than 0 and opens MainActivity,
                        // while 0 keeps the user here. A non-numeric value makes Integer.valueOf
                        // throw NumberFormatException.
                        preferenceManager.saveStringValue(AppConstants.K_PREFERENCES_KEY_ISVERIFIED, String.valueOf(response.getStatus()));
                        int isVerified = Integer.valueOf(preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_ISVERIFIED));
                        if ( isVerified> 0) {//verificada o reverificada
                            //El usuario está verificado o reverificado
                            startActivity(new Intent(UnverifiedAccountWithCurriculumCompletedActivity.this, MainActivity.class));
                            finish();
                        }
                        break;
                    case AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN:
                        //Token has expired. login out
                        RequestUtils.logoutUser(Trabajosandroid.getAppContext());
                        startActivity(new Intent(UnverifiedAccountWithCurriculumCompletedActivity.this, LoginActivity.class));
                        finish();
                        break;
                }
            }

            @Override
            public void onUserStatusError(ResponseError responseError) {

            }
        };
        AccountRepository.getInstance(UnverifiedAccountWithCurriculumCompletedActivity.this).getLoggedUserIsVerified(isUnverifiedResponseListener, new GenericVolleyResponseErrorListener(this){
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley failures go to the generic handler, and the runnable that was already
                // re-posted keeps polling.
                super.onErrorResponse(error);

            }
        },preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID));
    }
}
