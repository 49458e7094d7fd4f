/*
 * Shows a list of education levels fetched from the curriculum repository and hands the one the
 * user picks back to the screen that opened it. onCreate starts the request and then sets up the
 * RecyclerView. When the response arrives, its levels fill the shared educationLevels list, which
 * is wrapped in a new adapter. The adapter's selection reaches this activity through
 * EducationLevelInterface, and onEducationLevelSelected returns the choice as a result intent and
 * closes.
 */
package com.pelnenia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.adapter.EducationLevelRecyclerViewAdapter;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.interfaces.EducationLevelInterface;
import com.pelnenia.listener.response.GenericVolleyResponseErrorListener;
import com.pelnenia.listener.response.MainCurriculumResponseListener;
import com.pelnenia.listener.response.ResponseError;
import com.pelnenia.model.EducationLevel;
import com.pelnenia.model.EducationLevelsResponse;
import com.pelnenia.repository.CurriculumsRepository;
import com.pelnenia.utils.IOUtils;
import com.pelnenia.utils.RequestUtils;

import java.util.ArrayList;
import java.util.List;

public class EducationLevelsActivity extends AppCompatActivity implements EducationLevelInterface {

    RecyclerView educationLevelsRecyclerView;

    List<EducationLevel> educationLevels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_education_levels);

        // The request starts before the RecyclerView is looked up, and the success callback uses
        // educationLevelsRecyclerView. So this relies on the response arriving only after onCreate
        // has assigned that field.
        getEducationLevels();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        educationLevelsRecyclerView = (RecyclerView) findViewById(R.id.education_levels_recyclerview);
        // The layout manager gets the application context from Trabajosandroid rather than this
        // activity.
        educationLevelsRecyclerView.setLayoutManager(new LinearLayoutManager(Trabajosandroid.getAppContext()));

        // Registers this screen in the app-wide current-activity holder.
        Trabajosandroid.setCurrentActivity(this);
    }

    private void getEducationLevels() {

        // A new list is created on each call. The success callback fills this same instance, which
        // the adapter is then built on.
        educationLevels = new ArrayList<>();

        MainCurriculumResponseListener educationLevelsListener = new MainCurriculumResponseListener<EducationLevelsResponse>(EducationLevelsResponse.class, Trabajosandroid.getAppContext(), null) {
            @Override
            public void onGetMainCurriculumSuccessfull(EducationLevelsResponse response) {
                // The response's result code is converted to an int so it can be matched against
                // the API result constants. Codes other than OK and invalid token fall through the
                // switch with no action, so the list stays empty.
                int result = Integer.valueOf(response.getResult());

                switch (result) {
                    case AppConstants.K_API_RESPONSE_RESULT_OK:

                        if (educationLevels != null) {
                            // Clearing before addAll makes the list hold only the latest
                            // response's levels rather than adding to earlier ones.
                            educationLevels.clear();
                        }

                        educationLevels.addAll(response.getEducationlevels());
                        educationLevelsRecyclerView.setAdapter(new EducationLevelRecyclerViewAdapter(educationLevels));

                        break;
                    case AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN:
                        // On an expired session this shows an error dialog, logs the user out,
                        // opens LoginActivity and finishes this screen, so no level is returned.
                        IOUtils.createErrorDialog(EducationLevelsActivity.this, EducationLevelsActivity.this.getString(R.string.alert_title), "La sesión ha caducado");
                        RequestUtils.logoutUser(EducationLevelsActivity.this);
                        startActivity(new Intent(EducationLevelsActivity.this, LoginActivity.class));
                        finish();
                        break;
                }

            }

            @Override
            public void onGetMainCurriculumError(ResponseError error) {

            }
        };

        // The request carries the language constant. Transport failures go to the generic Volley
        // error listener, which only defers to its superclass.
        CurriculumsRepository.getInstance(this).getEducationLevels(educationLevelsListener, new GenericVolleyResponseErrorListener(EducationLevelsActivity.this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }, AppConstants.K_LANGUAGE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onEducationLevelSelected(EducationLevel level) {

        // The selected level's id and name go back under the extra keys "id" and "name" with
        // RESULT_OK, so the receiving screen must read those exact keys.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("id",level.getLevelId());
        returnIntent.putExtra("name",level.getName());
        setResult(Activity.RESULT_OK,returnIntent);
        finish();
    }
}
