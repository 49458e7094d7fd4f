/*
 * Collects one work-experience entry for the user's curriculum and sends it to the server, or
 * records that the user has none, as a step that leads on to TunnelEducationActivity. onCreate
 * reads the user id and stored curriculum from preferences, fills a RecyclerView whose rows form
 * the input form, and wires two buttons. The save button runs validateCurriculumExperience, which
 * reads the form straight from bound view holders at fixed adapter positions, and calls
 * saveCurriculumExperience only when it returns true. The other button calls
 * updateCurriculumWithoutExperience. Both requests go through CurriculumsRepository with a
 * progress dialog, and both move on to the education step or to login depending on the server's
 * result code.
 */
package com.pelnenia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.adapter.TunnelExperienceRecyclerViewAdapter;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.listener.response.GenericVolleyResponseErrorListener;
import com.pelnenia.listener.response.MainCurriculumResponseListener;
import com.pelnenia.listener.response.ResponseError;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.Curriculum;
import com.pelnenia.model.MainCurriculumResponse;
import com.pelnenia.repository.CurriculumsRepository;
import com.pelnenia.utils.IOUtils;
import com.pelnenia.utils.ProgressDialogGenerator;
import com.pelnenia.utils.RequestUtils;

public class TunnelExperienceActivity extends AppCompatActivity {
    /**
     * Holds the form itself: the entered job, company, switch and dates live only in its view
     * holders, so every read of user input goes through this view rather than through fields of
     * the activity.
     */
    private RecyclerView experienceRecyclerView;
    private Button saveButton;
    private Button withoutExperienceButton;
    /**
     * Set in onCreate and read again on every request for the user id, so both request methods
     * depend on onCreate having run, which holds because they are reached only from buttons wired
     * there.
     */
    PreferenceManager preferenceManager;
    /**
     * Parsed once in onCreate and never refreshed, so the curriculum id sent with each request is
     * the one stored when this screen opened.
     */
    Curriculum curriculum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Trabajosandroid.setCurrentActivity(this);

        setContentView(R.layout.activity_tunnel_experience);

        preferenceManager = new PreferenceManager(Trabajosandroid.getAppContext());
        Gson gson = new Gson();
        // The curriculum comes from the JSON stored under "cvdata". Gson yields null when that
        // value is null, and both save calls then send an empty curriculum id.
        curriculum = gson.fromJson(preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_CURRICULUM), Curriculum.class);
        experienceRecyclerView = (RecyclerView)findViewById(R.id.experience_recyclerview);
        experienceRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter's row order is what the rest of the class relies on: position 0 is the job,
        // 1 the company, 2 the current-work switch, 3 the start date and 4 the end date.
        // Reordering rows in the adapter would make the casts below throw ClassCastException.
        experienceRecyclerView.setAdapter(new TunnelExperienceRecyclerViewAdapter());
        saveButton = findViewById(R.id.save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation returns false both when a required field is missing, after showing a
                // dialog, and when a row is not bound, with no dialog, so in the second case a tap
                // does nothing visible.
                if(validateCurriculumExperience()) {
                    saveCurriculumExperience();
                }
            }
        });
        withoutExperienceButton = findViewById(R.id.without_experience_button);
        withoutExperienceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No validation here: this path sends no form values, only the user id and
                // curriculum id.
                updateCurriculumWithoutExperience();
            }
        });
    }

    /**
     * Returns true only when all five rows are bound and the job and company texts are non-empty;
     * the date rows are checked through their month and year values, and the end date only when
     * the switch is off.
     */
    private boolean validateCurriculumExperience() {
        TunnelExperienceRecyclerViewAdapter.SwitchViewHolder switchViewHolder = (TunnelExperienceRecyclerViewAdapter.SwitchViewHolder)experienceRecyclerView.findViewHolderForAdapterPosition(2);
        TunnelExperienceRecyclerViewAdapter.ItemViewHolder jobViewHolder = (TunnelExperienceRecyclerViewAdapter.ItemViewHolder)experienceRecyclerView.findViewHolderForAdapterPosition(0);
        TunnelExperienceRecyclerViewAdapter.ItemViewHolder companyViewHolder = (TunnelExperienceRecyclerViewAdapter.ItemViewHolder)experienceRecyclerView.findViewHolderForAdapterPosition(1);
        TunnelExperienceRecyclerViewAdapter.DateCalendarViewHolder startDateViewHolder = (TunnelExperienceRecyclerViewAdapter.DateCalendarViewHolder)experienceRecyclerView.findViewHolderForAdapterPosition(3);
        TunnelExperienceRecyclerViewAdapter.DateCalendarViewHolder endDateViewHolder = (TunnelExperienceRecyclerViewAdapter.DateCalendarViewHolder)experienceRecyclerView.findViewHolderForAdapterPosition(4);
        // findViewHolderForAdapterPosition returns null for a row that is not currently laid out,
        // for example one scrolled out of view or before the first layout pass, and then the
        // method falls through to return false.
        if(switchViewHolder != null && jobViewHolder != null && companyViewHolder != null && startDateViewHolder != null && endDateViewHolder != null) {
            // A checked switch means the job is the current one; the value is turned into 1 or 0
            // so the end-date rule below can test it as a number.
            int currentWork = switchViewHolder.optionSwitch.isChecked() ? 1 : 0;
            if(jobViewHolder.itemContent.getText().toString().isEmpty()) {
                IOUtils.createErrorDialog(TunnelExperienceActivity.this, getString(R.string.alert_title), "El campo puesto es obligatorio");
                return false;
            }
            else if(companyViewHolder.itemContent.getText().toString().isEmpty()) {
                IOUtils.createErrorDialog(TunnelExperienceActivity.this, getString(R.string.alert_title), "El campo empresa es obligatorio");
                return false;
            }
            else if(String.valueOf(startDateViewHolder.month).isEmpty() || String.valueOf(startDateViewHolder.year).isEmpty()) {
                IOUtils.createErrorDialog(TunnelExperienceActivity.this, getString(R.string.alert_title), "La fecha de inicio es obligatoria");
                return false;
            }
            else if(currentWork < 1 && (String.valueOf(endDateViewHolder.month).isEmpty() || String.valueOf(endDateViewHolder.year).isEmpty())) {
                IOUtils.createErrorDialog(TunnelExperienceActivity.this, getString(R.string.alert_title), "La fecha de fin es obligatoria");
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Builds the response listener, reads the form again from the view holders and sends it with
     * the user id and curriculum id. The progress dialog is shown before the request and handed to
     * both listeners.
     */
    private void saveCurriculumExperience() {
        final ProgressDialog loading = ProgressDialogGenerator.generate(this);
        loading.show();
        // The loading dialog is given to the listener's constructor, while the Volley error path
        // below dismisses it explicitly before delegating.
        MainCurriculumResponseListener<MainCurriculumResponse> mainCurriculumResponseListener = new MainCurriculumResponseListener<MainCurriculumResponse>(MainCurriculumResponse.class, Trabajosandroid.getAppContext(), loading) {
            @Override
            public void onGetMainCurriculumSuccessfull(MainCurriculumResponse response) {
                // The result string is parsed to an int and compared against AppConstants codes in
                // order. Each experience-specific code maps to a message for one field, and any
                // code not listed here falls to the generic message.
                int result = Integer.valueOf(response.getResult());
                if(result == AppConstants.K_API_RESPONSE_RESULT_OK) {
                    // finish() removes this screen, so pressing back from the education step does
                    // not return to this form.
                    Intent intent = new Intent(TunnelExperienceActivity.this, TunnelEducationActivity.class);
                    startActivity(intent);
                    finish();
                }
                else if(result == AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN) {
                    // An expired session shows the dialog, clears the login through
                    // RequestUtils.logoutUser, then opens LoginActivity and closes this screen.
                    IOUtils.createErrorDialog(TunnelExperienceActivity.this, getString(R.string.alert_title), "La sesión ha caducado");
                    RequestUtils.logoutUser(Trabajosandroid.getAppContext());
                    startActivity(new Intent(TunnelExperienceActivity.this, LoginActivity.class));
                    finish();
                }
                else if(result == AppConstants.K_API_RESPONSE_RESULT_EXPERIENCE_JOB_ERROR) {
                    IOUtils.createErrorDialog(TunnelExperienceActivity.this, getString(R.string.alert_title), "El campo puesto no es correcto");
                }
                else if(result == AppConstants.K_API_RESPONSE_RESULT_EXPERIENCE_COMPANY_ERROR) {
                    IOUtils.createErrorDialog(TunnelExperienceActivity.this, getString(R.string.alert_title), "El campo empresa no es correcto");
                }
                else if(result == AppConstants.K_API_RESPONSE_RESULT_EXPERIENCE_STARTMONTH_ERROR) {
                    IOUtils.createErrorDialog(TunnelExperienceActivity.this, getString(R.string.alert_title), "El mes de inicio de experiencia no es correcto");
                }
                else if(result == AppConstants.K_API_RESPONSE_RESULT_EXPERIENCE_ENDMONTH_ERROR) {
                    IOUtils.createErrorDialog(TunnelExperienceActivity.this, getString(R.string.alert_title), "El mes de fin de experiencia no es correcto");
                }
                else if(result == AppConstants.K_API_RESPONSE_RESULT_EXPERIENCE_STARTYEAR_ERROR) {
                    IOUtils.createErrorDialog(TunnelExperienceActivity.this, getString(R.string.alert_title), "El año de inicio de experiencia no es correcto");
                }
                else if(result == AppConstants.K_API_RESPONSE_RESULT_EXPERIENCE_ENDYEAR_ERROR) {
                    IOUtils.createErrorDialog(TunnelExperienceActivity.this, getString(R.string.alert_title), "El año de fin de experiencia no es correcto");
                }
                else if(result == AppConstants.K_API_RESPONSE_RESULT_EXPERIENCE_DATE_ERROR) {
                    IOUtils.createErrorDialog(TunnelExperienceActivity.this, getString(R.string.alert_title), "El año de inicio de la experiencia tiene que ser posterior a la fecha de fin de experiencia");
                }
                else {
                    IOUtils.createErrorDialog(TunnelExperienceActivity.this, getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
                }
            }

            @Override
            public void onGetMainCurriculumError(ResponseError error) {
                // Errors reported through the listener get the same generic message as an unknown
                // result code.
                IOUtils.createErrorDialog(TunnelExperienceActivity.this, getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
            }
        };
        // The switch is read again rather than reused from validation. This cast and dereference
        // assume the row is still bound, which validation confirmed during the same click.
        TunnelExperienceRecyclerViewAdapter.SwitchViewHolder switchViewHolder = (TunnelExperienceRecyclerViewAdapter.SwitchViewHolder)experienceRecyclerView.findViewHolderForAdapterPosition(2);
        int currentWork = switchViewHolder.optionSwitch.isChecked() ? 1 : 0;
        String monthEnd;
        String yearEnd;
        // Example: with the switch off and an end date of month 6, year 2020 the request gets "6"
        // and "2020" plus "0" as the last argument; with the switch on the end row is not read at
        // all and "0", "0", "1" are sent.
        if (currentWork < 1) {
            TunnelExperienceRecyclerViewAdapter.DateCalendarViewHolder endDateViewHolder = (TunnelExperienceRecyclerViewAdapter.DateCalendarViewHolder)experienceRecyclerView.findViewHolderForAdapterPosition(4);
            monthEnd = String.valueOf(endDateViewHolder.month);
            yearEnd = String.valueOf(endDateViewHolder.year);
        }
        else {
            monthEnd = "0";
            yearEnd = "0";
        }
        CurriculumsRepository curriculumRepository = CurriculumsRepository.getInstance(this);
        // The anonymous error listener dismisses the loading dialog first and then lets
        // GenericVolleyResponseErrorListener handle the Volley error as usual.
        curriculumRepository.saveCurriculumExperience(mainCurriculumResponseListener, new GenericVolleyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                super.onErrorResponse(error);
            }
        }, preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID), curriculum != null ? curriculum.getCurriculumId() : "",
                "",
                ((TunnelExperienceRecyclerViewAdapter.ItemViewHolder)experienceRecyclerView.findViewHolderForAdapterPosition(0)).itemContent.getText().toString(),
                ((TunnelExperienceRecyclerViewAdapter.ItemViewHolder)experienceRecyclerView.findViewHolderForAdapterPosition(1)).itemContent.getText().toString(),
                String.valueOf(((TunnelExperienceRecyclerViewAdapter.DateCalendarViewHolder)experienceRecyclerView.findViewHolderForAdapterPosition(3)).month),
                String.valueOf(((TunnelExperienceRecyclerViewAdapter.DateCalendarViewHolder)experienceRecyclerView.findViewHolderForAdapterPosition(3)).year),
                monthEnd,
                yearEnd,
                String.valueOf(currentWork));
    }

    /**
     * Sends only the user id and curriculum id, so unlike saving it does not need any form row to
     * be bound and has no validation step.
     */
    private void updateCurriculumWithoutExperience() {
        final ProgressDialog loading = ProgressDialogGenerator.generate(this);
        loading.show();
        MainCurriculumResponseListener<MainCurriculumResponse> mainCurriculumResponseListener = new MainCurriculumResponseListener<MainCurriculumResponse>(MainCurriculumResponse.class, Trabajosandroid.getAppContext(), loading) {
            @Override
            public void onGetMainCurriculumSuccessfull(MainCurriculumResponse response) {
                // Only success and an expired session are told apart here. Every other result
                // code, including the experience field codes handled when saving, shows the
                // generic message.
                int result = Integer.valueOf(response.getResult());
                if(result == AppConstants.K_API_RESPONSE_RESULT_OK) {
                    Intent intent = new Intent(TunnelExperienceActivity.this, TunnelEducationActivity.class);
                    startActivity(intent);
                    finish();
                }
                else if(result == AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN) {
                    IOUtils.createErrorDialog(TunnelExperienceActivity.this, getString(R.string.alert_title), "La sesión ha caducado");
                    RequestUtils.logoutUser(Trabajosandroid.getAppContext());
                    startActivity(new Intent(TunnelExperienceActivity.this, LoginActivity.class));
                    finish();
                }
                else {
                    IOUtils.createErrorDialog(TunnelExperienceActivity.this, getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
                }
            }

            @Override
            public void onGetMainCurriculumError(ResponseError error) {
                IOUtils.createErrorDialog(TunnelExperienceActivity.this, getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
            }
        };
        String curriculumId = "";
        if(curriculum != null) {
            curriculumId = curriculum.getCurriculumId();
        }
        CurriculumsRepository curriculumRepository = CurriculumsRepository.getInstance(this);
        // The same pattern as saving: the response listener holds the loading dialog, and the
        // Volley error listener dismisses it before delegating to its parent.
        curriculumRepository.updateUserCurriculumWithoutExperience(mainCurriculumResponseListener,
                new GenericVolleyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                super.onErrorResponse(error);
            }
        }, preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID), curriculumId);
    }
}
