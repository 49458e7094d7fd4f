/*
 * Collects one education entry in a list of rows at fixed positions and sends it to the curriculum
 * repository, or records instead that the user has no education. The education level comes back
 * through onActivityResult, which stores it in selectedEducationLevel, shows it on row 0, passes
 * it to the adapter and shows or collapses the degree row. The other values are read back from the
 * bound view holders at positions 1 to 5 when the user saves, first through
 * validateCurriculumEducation and then saveCurriculumEducation. Both request paths show a progress
 * dialog, and on an OK result they log the "cvcompleto" analytics event and open MainActivity or
 * UnverifiedAccountWithCurriculumCompletedActivity depending on the stored verification value. An
 * invalid-token result logs the user out and opens LoginActivity instead.
 */
package com.pelnenia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.adapter.TunnelEducationRecyclerViewAdapter;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.listener.response.GenericVolleyResponseErrorListener;
import com.pelnenia.listener.response.MainCurriculumResponseListener;
import com.pelnenia.listener.response.ResponseError;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.Curriculum;
import com.pelnenia.model.EducationLevel;
import com.pelnenia.model.MainCurriculumResponse;
import com.pelnenia.repository.CurriculumsRepository;
import com.pelnenia.utils.IOUtils;
import com.pelnenia.utils.ProgressDialogGenerator;
import com.pelnenia.utils.RequestUtils;

/**
 * Its state is split between selectedEducationLevel, which only onActivityResult sets, and the
 * adapter rows, which are looked up by index: 0 level, 1 degree, 2 centre, 3 currently-studying
 * switch, 4 start date, 5 end date. Code that reads these rows depends on that order, so moving a
 * row in the adapter means changing every index used here.
 */
public class TunnelEducationActivity extends AppCompatActivity {

    Curriculum curriculum;
    PreferenceManager preferenceManager;
    /**
     * Stays null until a level comes back through onActivityResult. validateCurriculumEducation
     * refuses to continue while it is null, and saveCurriculumEducation reads its id without a
     * check, so it relies on running after validation.
     */
    EducationLevel selectedEducationLevel;
    private RecyclerView educationRecyclerView;
    private Button saveButton, withoutEducationButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Trabajosandroid.setCurrentActivity(this);
        setContentView(R.layout.activity_tunnel_education);

        // Kept as a field because the response callbacks read the verification value and the user
        // id from it long after onCreate returns.
        preferenceManager = new PreferenceManager(Trabajosandroid.getAppContext());
        Gson gson = new Gson();
        // The curriculum is parsed from the JSON saved under "cvdata"; only its curriculum id is
        // used here, in both save calls, and an empty one is sent when nothing parses.
        curriculum = gson.fromJson(preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_CURRICULUM), Curriculum.class);

        educationRecyclerView = (RecyclerView) findViewById(R.id.education_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        educationRecyclerView.setLayoutManager(layoutManager);
        // The adapter is created here with no arguments; the rows it binds are the fixed positions
        // that the validate, save and result methods fetch with findViewHolderForAdapterPosition.
        TunnelEducationRecyclerViewAdapter adapter = new TunnelEducationRecyclerViewAdapter();
        educationRecyclerView.setAdapter(adapter);

        saveButton = (Button) findViewById(R.id.save_button);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation gates the request: when it fails, one error dialog is shown and no
                // progress dialog or network call follows.
                if (validateCurriculumEducation()) {
                    saveCurriculumEducation();
                }
            }
        });

        withoutEducationButton = (Button) findViewById(R.id.without_education_button);
        withoutEducationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This path runs no validation and reads none of the rows; it sends only the
                // stored user id and the curriculum id.
                updateCurriculumWithoutEducation();
            }
        });
    }

    /**
     * Returns false after showing one error dialog for the first failing check, in this order:
     * level, degree, centre, start year, end year. Each check on a row is skipped when that row's
     * view holder is not bound, because findViewHolderForAdapterPosition then returns null, so a
     * row that is not currently laid out passes.
     */
    private boolean validateCurriculumEducation() {

        if (selectedEducationLevel == null) {
            IOUtils.createErrorDialog(TunnelEducationActivity.this, getString(R.string.alert_title), "El nivel de estudios es obligatorio");
            return false;

        }

        TunnelEducationRecyclerViewAdapter.SwitchViewHolder currentlyStudyingViewHolder = ((TunnelEducationRecyclerViewAdapter.SwitchViewHolder) educationRecyclerView.findViewHolderForAdapterPosition(3));
        // An unbound switch row counts as not currently studying.
        boolean isCurrentlyStudying = currentlyStudyingViewHolder != null && currentlyStudyingViewHolder.optionSwitch.isChecked();

        TunnelEducationRecyclerViewAdapter.DateCalendarViewHolder endDateViewHolder = ((TunnelEducationRecyclerViewAdapter.DateCalendarViewHolder) educationRecyclerView.findViewHolderForAdapterPosition(5));
        // When the switch is on, or the end row is unbound, the end year becomes "0", so the final
        // end-year check cannot fail; with the switch off and row 5 bound, the holder's year is
        // used as it stands.
        String selectedEndYear = (!isCurrentlyStudying && endDateViewHolder != null) ? String.valueOf(endDateViewHolder.year) : "0";

        TunnelEducationRecyclerViewAdapter.ItemViewHolder degreeItemViewHolder = ((TunnelEducationRecyclerViewAdapter.ItemViewHolder) educationRecyclerView.findViewHolderForAdapterPosition(1));

        TunnelEducationRecyclerViewAdapter.ItemViewHolder centerItemViewHolder = ((TunnelEducationRecyclerViewAdapter.ItemViewHolder) educationRecyclerView.findViewHolderForAdapterPosition(2));

        TunnelEducationRecyclerViewAdapter.DateCalendarViewHolder startDateViewHolder = ((TunnelEducationRecyclerViewAdapter.DateCalendarViewHolder) educationRecyclerView.findViewHolderForAdapterPosition(4));

        // Levels 6 and 7 do not require a degree
        if (Integer.parseInt(selectedEducationLevel.getLevelId()) != 6 && Integer.parseInt(selectedEducationLevel.getLevelId()) != 7
                && degreeItemViewHolder != null && degreeItemViewHolder.itemContent.getText().toString().isEmpty()) {
            // Reached only for a level other than 6 or 7 with a bound, empty degree row. parseInt
            // expects a numeric level id and throws NumberFormatException for any other text.
            IOUtils.createErrorDialog(TunnelEducationActivity.this, getString(R.string.alert_title), "La titulación es obligatoria");
            return false;
        }

        // The centre is required at every level, unlike the degree.
        if (centerItemViewHolder != null && centerItemViewHolder.itemContent.getText().toString().isEmpty()) {
            IOUtils.createErrorDialog(TunnelEducationActivity.this, getString(R.string.alert_title), "El centro es oblitorio");
            return false;
        }

        // The start year is held on the holder as a string and tested only for emptiness; its
        // range and order against the end year are left to the server's result codes.
        if (startDateViewHolder != null && startDateViewHolder.year.isEmpty()) {
            IOUtils.createErrorDialog(TunnelEducationActivity.this, getString(R.string.alert_title), "La fecha de inicio es obligatoria");
            return false;
        }

        // Can only fail when not currently studying and the end row is bound with an empty year.
        if (!isCurrentlyStudying && selectedEndYear.isEmpty()) {
            IOUtils.createErrorDialog(TunnelEducationActivity.this, getString(R.string.alert_title), "La fecha de fin es obligatoria");
            return false;
        }

        return true;
    }

    /**
     * Reads the same rows as validation and sends them with the selected level id. The progress
     * dialog goes to the response listener, and this method dismisses it itself only in the Volley
     * error listener and when a required row is unbound.
     */
    private void saveCurriculumEducation() {

        final ProgressDialog loading = ProgressDialogGenerator.generate(TunnelEducationActivity.this);

        loading.show();

        // Maps the server's result code to one outcome: only OK and invalid-token leave this
        // screen, and each other code shows a dialog and keeps the form open for correction.
        MainCurriculumResponseListener<MainCurriculumResponse> mainCurriculumListener = new MainCurriculumResponseListener<MainCurriculumResponse>(MainCurriculumResponse.class, Trabajosandroid.getAppContext(), loading) {
            @Override
            public void onGetMainCurriculumSuccessfull(MainCurriculumResponse response) {

                // Integer.valueOf throws NumberFormatException when the result string is not
                // numeric.
                int result = Integer.valueOf(response.getResult());

                if (result == AppConstants.K_API_RESPONSE_RESULT_OK) {

                    Bundle params = new Bundle();

                    FirebaseAnalytics.getInstance(Trabajosandroid.getAppContext()).logEvent("cvcompleto", params);

                    // Verified means the stored value is non-null, non-empty and parses to a
                    // number above zero; for example "1" opens MainActivity, while "0" or an empty
                    // value opens the unverified screen.
                    if (preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_ISVERIFIED) != null
                            && !preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_ISVERIFIED).equals("")
                            && Integer.valueOf(preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_ISVERIFIED)) > 0) {
                        Intent intent = new Intent(TunnelEducationActivity.this, MainActivity.class);
                        TunnelEducationActivity.this.startActivity(intent);
                        // finish removes this screen from the back stack, so Back does not return
                        // to the submitted form.
                        finish();
                    } else {
                        Intent intent = new Intent(TunnelEducationActivity.this, UnverifiedAccountWithCurriculumCompletedActivity.class);
                        TunnelEducationActivity.this.startActivity(intent);
                        finish();
                    }

                } else if (result == AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN) {
                    IOUtils.createErrorDialog(TunnelEducationActivity.this, getString(R.string.alert_title), "La sesión ha caducado");
                    // The session is cleared before LoginActivity starts and this screen finishes.
                    RequestUtils.logoutUser(Trabajosandroid.getAppContext());
                    startActivity(new Intent(TunnelEducationActivity.this, LoginActivity.class));
                    finish();
                } else if (result == AppConstants.K_API_RESPONSE_RESULT_EDUCATION_LEVEL_ERROR) {
                    // Each field-specific code has its own message, so the user can tell which row
                    // to correct before tapping save again.
                    IOUtils.createErrorDialog(TunnelEducationActivity.this, getString(R.string.alert_title), "El nivel de estudios no es correcto");
                } else if (result == AppConstants.K_API_RESPONSE_RESULT_EDUCATION_NAME_ERROR) {
                    IOUtils.createErrorDialog(TunnelEducationActivity.this, getString(R.string.alert_title), "La titulación no es correcta");
                } else if (result == AppConstants.K_API_RESPONSE_RESULT_EDUCATION_CENTER_ERROR) {
                    IOUtils.createErrorDialog(TunnelEducationActivity.this, getString(R.string.alert_title), "El centro no es correcto");
                } else if (result == AppConstants.K_API_RESPONSE_RESULT_EDUCATION_STARTYEAR_ERROR) {
                    IOUtils.createErrorDialog(TunnelEducationActivity.this, getString(R.string.alert_title), "El año de inicio no es correcto");
                } else if (result == AppConstants.K_API_RESPONSE_RESULT_EDUCATION_ENDYEAR_ERROR) {
                    IOUtils.createErrorDialog(TunnelEducationActivity.this, getString(R.string.alert_title), "El año de fin no es correcto");
                } else if (result == AppConstants.K_API_RESPONSE_RESULT_EDUCATION_ACTUALLY_ERROR) {
                    IOUtils.createErrorDialog(TunnelEducationActivity.this, getString(R.string.alert_title), "El valor de cursando actualmente no es correcto");
                } else if (result == AppConstants.K_API_RESPONSE_RESULT_EDUCATION_DATE_ERROR) {
                    // This code covers a start date later than the end date, a case the local
                    // validation does not check.
                    IOUtils.createErrorDialog(TunnelEducationActivity.this, getString(R.string.alert_title), "La fecha de inicio del estudio no puede ser posterior a la fecha de fin del estudio");
                } else {
                    IOUtils.createErrorDialog(TunnelEducationActivity.this, getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
                }
            }

            @Override
            public void onGetMainCurriculumError(ResponseError responseError) {
                // A listener-level error shows the same generic message as an unknown result code.
                IOUtils.createErrorDialog(TunnelEducationActivity.this, getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
            }

        };

        TunnelEducationRecyclerViewAdapter.SwitchViewHolder currentlyStudyingViewHolder = ((TunnelEducationRecyclerViewAdapter.SwitchViewHolder) educationRecyclerView.findViewHolderForAdapterPosition(3));
        boolean isCurrentlyStudying = currentlyStudyingViewHolder != null && currentlyStudyingViewHolder.optionSwitch.isChecked();

        TunnelEducationRecyclerViewAdapter.DateCalendarViewHolder endDateViewHolder = ((TunnelEducationRecyclerViewAdapter.DateCalendarViewHolder) educationRecyclerView.findViewHolderForAdapterPosition(5));
        // Unlike validation, the holder's year is passed as it stands; currently studying or an
        // unbound end row still sends "0".
        String selectedEndYear = (!isCurrentlyStudying && endDateViewHolder != null) ? endDateViewHolder.year : "0";

        TunnelEducationRecyclerViewAdapter.ItemViewHolder degreeItemViewHolder = ((TunnelEducationRecyclerViewAdapter.ItemViewHolder) educationRecyclerView.findViewHolderForAdapterPosition(1));

        TunnelEducationRecyclerViewAdapter.ItemViewHolder centerItemViewHolder = ((TunnelEducationRecyclerViewAdapter.ItemViewHolder) educationRecyclerView.findViewHolderForAdapterPosition(2));

        TunnelEducationRecyclerViewAdapter.DateCalendarViewHolder startDateViewHolder = ((TunnelEducationRecyclerViewAdapter.DateCalendarViewHolder) educationRecyclerView.findViewHolderForAdapterPosition(4));
        // The request is sent only when the degree, centre and start rows are all bound, since
        // their text is read directly below. Otherwise the progress dialog is closed again.
        if (degreeItemViewHolder != null && centerItemViewHolder != null && startDateViewHolder != null) {

            // The argument order matters: user id, curriculum id, an empty string, level id,
            // degree text, centre text, start year, end year, and "1" or "0" for the
            // currently-studying switch.
            CurriculumsRepository
                    .getInstance(TunnelEducationActivity.this)
                    .saveCurriculumEducation(
                            mainCurriculumListener,
                            new GenericVolleyResponseErrorListener(TunnelEducationActivity.this) {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // The dialog is dismissed before the base listener handles the
                                    // Volley error, so it does not stay on screen behind that
                                    // handling.
                                    loading.dismiss();

                                    super.onErrorResponse(error);
                                }
                            },
                            preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID),
                            curriculum != null ? curriculum.getCurriculumId() : "",
                            "",
                            selectedEducationLevel.getLevelId(),
                            degreeItemViewHolder.itemContent.getText().toString(),
                            centerItemViewHolder.itemContent.getText().toString(),
                            String.valueOf(startDateViewHolder.year),
                            selectedEndYear,
                            String.valueOf(isCurrentlyStudying ? 1 : 0));
        } else {
            // No request is made and no message is shown; the tap only closes the dialog again.
            loading.dismiss();
        }
    }

    /**
     * Marks the curriculum as having no education, sending only the stored user id and the parsed
     * curriculum id, or an empty id when nothing parsed.
     */
    private void updateCurriculumWithoutEducation() {

        final ProgressDialog loading = ProgressDialogGenerator.generate(TunnelEducationActivity.this);

        loading.show();

        MainCurriculumResponseListener<MainCurriculumResponse> mainCurriculumListener =
                new MainCurriculumResponseListener<MainCurriculumResponse>(MainCurriculumResponse.class, Trabajosandroid.getAppContext(), loading) {
                    @Override
                    public void onGetMainCurriculumSuccessfull(MainCurriculumResponse response) {

                        // Integer.valueOf throws NumberFormatException when the result string is
                        // not numeric, as on the save path.
                        int result = Integer.valueOf(response.getResult());

                        if (result == AppConstants.K_API_RESPONSE_RESULT_OK) {

                            Bundle params = new Bundle();

                            FirebaseAnalytics.getInstance(Trabajosandroid.getAppContext()).logEvent("cvcompleto", params);

                            String isVerified = preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_ISVERIFIED);

                            // A non-empty stored value that parses above zero leads to
                            // MainActivity; any other value leads to the unverified screen.
                            if (!isVerified.equals("") && Integer.valueOf(isVerified) > 0) {
                                Intent intent = new Intent(TunnelEducationActivity.this, MainActivity.class);
                                TunnelEducationActivity.this.startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(TunnelEducationActivity.this, UnverifiedAccountWithCurriculumCompletedActivity.class);
                                TunnelEducationActivity.this.startActivity(intent);
                                finish();
                            }

                        } else if (result == AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN) {
                            IOUtils.createErrorDialog(TunnelEducationActivity.this, getString(R.string.alert_title), "La sesión ha caducado");
                            RequestUtils.logoutUser(Trabajosandroid.getAppContext());
                            startActivity(new Intent(TunnelEducationActivity.this, LoginActivity.class));
                            // finish keeps this screen out of the back stack behind the login
                            // screen.
                            finish();
                        } else {
                            // This path has no field-specific codes, so every result other than OK
                            // and invalid-token gets the generic message.
                            IOUtils.createErrorDialog(TunnelEducationActivity.this, getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
                        }

                    }

                    @Override
                    public void onGetMainCurriculumError(ResponseError responseError) {
                        IOUtils.createErrorDialog(TunnelEducationActivity.this, getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
                    }
                };

        CurriculumsRepository
                .getInstance(TunnelEducationActivity.this)
                .updateUserCurriculumWithoutEducation(
                        mainCurriculumListener,
                        new GenericVolleyResponseErrorListener(TunnelEducationActivity.this) {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Dismisses the dialog before the base error handling, matching
                                // the save path.
                                loading.dismiss();

                                super.onErrorResponse(error);
                            }
                        },
                        preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID),
                        curriculum != null ? curriculum.getCurriculumId() : "");
    }

    /**
     * Handles only the level picker's result; any other request code or a null intent leaves the
     * state unchanged. The level is built from the "id" and "name" extras before the row and
     * adapter are updated.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == AppConstants.K_EDUCATION_LEVEL_SELECT_RESULT && data != null) {
            selectedEducationLevel = new EducationLevel(data.getStringExtra("id"), data.getStringExtra("name"));
            TunnelEducationRecyclerViewAdapter.SpinnerViewHolder adapterSpinnerViewHolder = (TunnelEducationRecyclerViewAdapter.SpinnerViewHolder) educationRecyclerView.findViewHolderForAdapterPosition(0);
            // Expects row 0 to be bound when the picker returns, since the result is written
            // straight into its text.
            adapterSpinnerViewHolder.itemContent.setText(selectedEducationLevel.getName());
            ((TunnelEducationRecyclerViewAdapter) educationRecyclerView.getAdapter()).setSelectedEducationLevel(selectedEducationLevel);

            // A null level id skips the toggle below, leaving the degree row as it was.
            if (selectedEducationLevel.getLevelId() != null) {
                // Hide the degree row for levels 6 and 7
                if (selectedEducationLevel.getLevelId().equals("6") || selectedEducationLevel.getLevelId().equals("7")) {

                    ((TunnelEducationRecyclerViewAdapter.ItemViewHolder) educationRecyclerView.findViewHolderForAdapterPosition(1)).mRootView.setVisibility(View.GONE);
                    // The height is set to 0 along with GONE, and the else branch restores
                    // WRAP_CONTENT along with VISIBLE, so picking another level later shows the
                    // degree row again.
                    ViewGroup.LayoutParams params = ((TunnelEducationRecyclerViewAdapter.ItemViewHolder) educationRecyclerView.findViewHolderForAdapterPosition(1)).mRootView.getLayoutParams();
                    params.height = 0;
                    ((TunnelEducationRecyclerViewAdapter.ItemViewHolder) educationRecyclerView.findViewHolderForAdapterPosition(1)).mRootView.setLayoutParams(params);

                } else {

                    ((TunnelEducationRecyclerViewAdapter.ItemViewHolder) educationRecyclerView.findViewHolderForAdapterPosition(1)).mRootView.setVisibility(View.VISIBLE);
                    // Same row lookup as the other branch; position 1 must be bound here too for
                    // these casts and calls to work.
                    ViewGroup.LayoutParams params = ((TunnelEducationRecyclerViewAdapter.ItemViewHolder) educationRecyclerView.findViewHolderForAdapterPosition(1)).mRootView.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    ((TunnelEducationRecyclerViewAdapter.ItemViewHolder) educationRecyclerView.findViewHolderForAdapterPosition(1)).mRootView.setLayoutParams(params);

                }
            }
        }
    }
}
