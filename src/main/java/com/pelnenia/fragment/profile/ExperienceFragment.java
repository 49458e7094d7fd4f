/*
 * Form screen for creating, editing or deleting one work-experience entry of a curriculum. The
 * host passes in the entry, the curriculum id and the editing flag through the setters before the
 * view is built. onCreateView then wires the widgets, defaults both month/year selections to today
 * and overwrites them from the entry if one was given. The month/year pickers update the selection
 * fields, and saveExperience reads those fields when it sends the request through
 * CurriculumsRepository with the user id from preferences. Both request methods map the server's
 * result code to closing the form, logging out, or an error dialog.
 */
package com.pelnenia.fragment.profile;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;

import com.android.volley.VolleyError;
import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.activity.LoginActivity;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.fragment.BaseFragment;
import com.pelnenia.listener.response.GenericVolleyResponseErrorListener;
import com.pelnenia.listener.response.MainCurriculumResponseListener;
import com.pelnenia.listener.response.ResponseError;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.Experience;
import com.pelnenia.model.MainCurriculumResponse;
import com.pelnenia.repository.CurriculumsRepository;
import com.pelnenia.utils.DateUtils;
import com.pelnenia.utils.IOUtils;
import com.pelnenia.utils.MonthYearPicker;
import com.pelnenia.utils.ProgressDialogGenerator;
import com.pelnenia.utils.RequestUtils;

import java.util.Calendar;

/**
 * Needs setExperience, setCurriculumId and setIsEditing to be called before onCreateView, because
 * the view setup reads those fields only once, when the view is created.
 */
public class ExperienceFragment extends BaseFragment {

    /**
     * Kept across view re-creations, so returning to this fragment reuses the same widgets and
     * whatever the user had typed.
     */
    View fragmentView;
    private TextView curriculumStartText;
    private TextView curriculumEndText;
    private EditText curriculumJob;
    private EditText curriculumCompany;
    private SwitchCompat curriculumActually;
    private View curriculumStartLayout;
    private View curriculumEndLayout;
    PreferenceManager preferenceManager;

    /**
     * Entry shown in the form, or null for a new one; deleteExperience dereferences it without a
     * check.
     */
    Experience experience;

    String curriculumId;

    /**
     * Decides whether the delete button is shown and whether saveExperience sends the entry's id
     * or an empty one.
     */
    boolean isEditing;

    // Months are kept 0-based, as Calendar and the picker give them, and sent 1-based.
    private int selectedStartMonth;
    private int selectedStartYear;

    private int selectedEndMonth;
    private int selectedEndYear;

    public static ExperienceFragment newInstance() {
        return new ExperienceFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceManager = new PreferenceManager(Trabajosandroid.getAppContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only the first time; later calls re-bind the same views and re-attach
        // listeners, which replaces the earlier ones.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_experience, container, false);
        }

        fragmentTitle = "Experiencia laboral";
        curriculumJob = (EditText) fragmentView.findViewById(R.id.curriculum_job);
        curriculumCompany = (EditText) fragmentView.findViewById(R.id.curriculum_company);
        curriculumActually = (SwitchCompat) fragmentView.findViewById(R.id.curriculum_actually);
        curriculumStartText = (TextView) fragmentView.findViewById(R.id.curriculum_start);
        curriculumEndText = (TextView) fragmentView.findViewById(R.id.curriculum_end);
        curriculumStartLayout = fragmentView.findViewById(R.id.curriculum_start_layout);
        curriculumEndLayout = fragmentView.findViewById(R.id.curriculum_end_layout);

        Button deleteExperienceButton = (Button) fragmentView.findViewById(R.id.delete_experience_button);
        // Reset to hidden on every call, since the view may be reused, and shown again below only
        // in editing mode.
        deleteExperienceButton.setVisibility(View.GONE);

        if (isEditing) {
            deleteExperienceButton.setVisibility(View.VISIBLE);
            deleteExperienceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener passed here calls deleteExperience, so the delete request goes
                    // out only through this dialog.
                    IOUtils.createConfirmDialog(getActivity(), getString(R.string.curriculum_delete_experience), "¿Estás seguro de eliminar la experiencia?", getString(R.string.curriculum_delete_experience), "Cancelar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            deleteExperience();
                        }
                    });
                }
            });
        }

        Button experienceButton = (Button) fragmentView.findViewById(R.id.experience_save_button);
        experienceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveExperience();
            }
        });

        // A current job has no end date, so turning the switch on hides the end picker and turning
        // it off shows it again.
        curriculumActually.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked) {
                    curriculumEndLayout.setVisibility(View.GONE);
                } else {
                    curriculumEndLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        curriculumStartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final MonthYearPicker myp =  new MonthYearPicker(getActivity());
                // The picker opens at the stored selection, and the fields change only in the
                // button listener, so dismissing the dialog keeps the old value; null is passed as
                // the second listener.
                myp.build(selectedStartMonth, selectedStartYear,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                curriculumStartText.setText(myp.getSelectedMonthShortName() + "/" + myp.getSelectedYear());
                                selectedStartMonth = myp.getSelectedMonth();
                                selectedStartYear = myp.getSelectedYear();
                            } }, null);
                myp.show();
            }
        });

        curriculumEndLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final MonthYearPicker myp =  new MonthYearPicker(getActivity());
                // Same flow as the start picker, but writing the end fields, which saveExperience
                // sends only when the switch is off.
                myp.build(selectedEndMonth, selectedEndYear,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                curriculumEndText.setText(myp.getSelectedMonthShortName() + "/" + myp.getSelectedYear());
                                selectedEndMonth = myp.getSelectedMonth();
                                selectedEndYear = myp.getSelectedYear();
                            } }, null);
                myp.show();
            }
        });

        // Both selections are reset to the current month and year each time the view is created,
        // and fillExperience then overrides them for an existing entry. For a new entry whose
        // pickers are never opened, the save sends today's date even though the labels are still
        // empty. For example, in March Calendar.MONTH is 2, and the request carries "3".
        selectedEndMonth = Calendar.getInstance().get(Calendar.MONTH);
        selectedEndYear = Calendar.getInstance().get(Calendar.YEAR);
        selectedStartMonth = Calendar.getInstance().get(Calendar.MONTH);
        selectedStartYear = Calendar.getInstance().get(Calendar.YEAR);

        // Runs after the defaults above so that stored values win over today's date.
        if (experience != null) {
            fillExperience(experience);
        }

        return fragmentView;
    }

    /**
     * Copies a stored entry into the widgets; the entry holds 1-based months, so a start month of
     * 3 shows as "03/" plus the year and is stored as selectedStartMonth 2.
     */
    private void fillExperience(Experience experience) {
        curriculumJob.setText(experience.getJob());
        curriculumCompany.setText(experience.getCompany());
        // Any value below 1 counts as not current and any value above 0 as current, so the two
        // checks here and below agree for every integer.
        if (experience.getActually() < 1) {
            curriculumActually.setChecked(false);
        } else {
            curriculumActually.setChecked(true);
        }
        // padLeft widens single-digit months to two characters so the label matches "MM/yyyy".
        curriculumStartText.setText(DateUtils.padLeft(String.valueOf(experience.getStartMonth()), 2, "0") + "/" + experience.getStartYear());
        selectedStartMonth = experience.getStartMonth() - 1;
        selectedStartYear = experience.getStartYear();
        // For a current job the end label and end fields are left as they are, because the end
        // values are replaced by "0" when saving.
        if (experience.getActually() > 0) {
            curriculumEndLayout.setVisibility(View.GONE);
        } else {
            curriculumEndText.setText(DateUtils.padLeft(String.valueOf(experience.getEndMonth()), 2, "0") + "/" + experience.getEndYear());
            selectedEndMonth = experience.getEndMonth() - 1;
            selectedEndYear = experience.getEndYear();
        }
    }

    /**
     * Read only in onCreateView, so changing it after the view exists has no effect until the view
     * is set up again.
     */
    public void setIsEditing(boolean isEditing) {
        this.isEditing = isEditing;
    }

    public void setExperience(Experience experience) {
        this.experience = experience;
    }

    public void setCurriculumId(String curriculumId) {
        this.curriculumId = curriculumId;
    }

    /**
     * Shows a progress dialog, builds the result listener, derives the request values from the
     * widgets and the selection fields, then sends one save request. The progress dialog is handed
     * to the response listener, and the network error listener dismisses it before delegating to
     * the generic handler.
     */
    public void saveExperience() {
        final ProgressDialog loading = ProgressDialogGenerator.generate(getActivity());
        loading.show();

        MainCurriculumResponseListener<MainCurriculumResponse> responseListener = new MainCurriculumResponseListener<MainCurriculumResponse>(MainCurriculumResponse.class, Trabajosandroid.getAppContext(), loading) {
            @Override
            public void onGetMainCurriculumSuccessfull(MainCurriculumResponse mainCurriculumResponse) {
                // The result arrives as a string; Integer.valueOf throws NumberFormatException if
                // it is not numeric.
                int result = Integer.valueOf(mainCurriculumResponse.getResult());
                if (result == AppConstants.K_API_RESPONSE_RESULT_OK) {
                    // The response can arrive after the fragment has been detached, in which case
                    // getActivity returns null and the navigation is skipped.
                    if (getActivity() != null) {
                        // On success, this pops the whole back stack, which leaves this form.
                        getActivity().getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                } else if (result == AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN) {
                    IOUtils.createErrorDialog(getActivity(),
                            getString(R.string.alert_title), "La sesión ha caducado");
                    // Clears the session, then opens the login screen and finishes the current
                    // activity so that the back button cannot return to the form.
                    RequestUtils.logoutUser(Trabajosandroid.getAppContext());
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().finish();
                } else if (result == AppConstants.K_API_RESPONSE_RESULT_EXPERIENCE_JOB_ERROR) {
                    IOUtils.createErrorDialog(getActivity(),
                            getString(R.string.alert_title), "El campo puesto no es correcto");
                } else if (result == AppConstants.K_API_RESPONSE_RESULT_EXPERIENCE_COMPANY_ERROR) {
                    IOUtils.createErrorDialog(getActivity(),
                            getString(R.string.alert_title), "El campo empresa no es correcto");
                } else if (result == AppConstants.K_API_RESPONSE_RESULT_EXPERIENCE_STARTMONTH_ERROR) {
                    IOUtils.createErrorDialog(getActivity(),
                            getString(R.string.alert_title), "El mes de inicio de experiencia no es correcto");
                } else if (result == AppConstants.K_API_RESPONSE_RESULT_EXPERIENCE_ENDMONTH_ERROR) {
                    IOUtils.createErrorDialog(getActivity(),
                            getString(R.string.alert_title), "El mes de fin de experiencia no es correcto");
                } else if (result == AppConstants.K_API_RESPONSE_RESULT_EXPERIENCE_STARTYEAR_ERROR) {
                    IOUtils.createErrorDialog(getActivity(),
                            getString(R.string.alert_title), "El año de inicio de experiencia no es correcto");
                } else if (result == AppConstants.K_API_RESPONSE_RESULT_EXPERIENCE_ENDYEAR_ERROR) {
                    IOUtils.createErrorDialog(getActivity(),
                            getString(R.string.alert_title), "El año de fin de experiencia no es correcto");
                } else if (result == AppConstants.K_API_RESPONSE_RESULT_EXPERIENCE_DATE_ERROR) {
                    IOUtils.createErrorDialog(getActivity(),
                            getString(R.string.alert_title), "El año de inicio de la experiencia tiene que ser posterior a la fecha de fin de experiencia");
                } else {
                    IOUtils.createErrorDialog(getActivity(),
                            getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
                }
            }

            @Override
            public void onGetMainCurriculumError(ResponseError responseError) {
                IOUtils.createErrorDialog(getActivity(),
                        getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
            }
        };

        // Stays empty when creating a new entry or when no entry was given, and carries the stored
        // id only when editing an existing entry.
        String experienceId = "";
        if (isEditing && experience != null) {
            experienceId = experience.getExperienceId();
        }
        // The switch state is sent as "1" for a current job and "0" otherwise, matching the
        // getActually checks in fillExperience.
        String actually = curriculumActually.isChecked() ? "1" : "0";

        // A current job has no end date, so it is sent as "0"
        String endMonth;
        String endYear;
        if (actually.equals("0")) {
            // Converts the 0-based selection back to the 1-based month the server takes, for
            // example 11 becomes "12".
            endMonth = String.valueOf(selectedEndMonth + 1);
            endYear = String.valueOf(selectedEndYear);
        } else {
            endMonth = "0";
            endYear = "0";
        }
        // Arguments after the two listeners, in order: user id, curriculum id, experience id, job,
        // company, start month (1-based), start year, end month, end year, and the current-job
        // flag.
        CurriculumsRepository.getInstance(getActivity()).saveCurriculumExperience(responseListener, new GenericVolleyResponseErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                super.onErrorResponse(error);
            }
        }, preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID), curriculumId, experienceId, curriculumJob.getText().toString(),
                curriculumCompany.getText().toString(), String.valueOf(selectedStartMonth + 1), String.valueOf(selectedStartYear), endMonth, endYear, actually);
    }

    /**
     * Can be reached only through the delete button, which is shown only in editing mode, so
     * experience must have been set before this runs. It follows the same progress, listener and
     * error pattern as saveExperience.
     */
    public void deleteExperience() {
        final ProgressDialog loading = ProgressDialogGenerator.generate(getActivity());
        loading.show();

        MainCurriculumResponseListener<MainCurriculumResponse> responseListener = new MainCurriculumResponseListener<MainCurriculumResponse>(MainCurriculumResponse.class, Trabajosandroid.getAppContext(), loading) {
            @Override
            public void onGetMainCurriculumSuccessfull(MainCurriculumResponse mainCurriculumResponse) {
                int result = Integer.valueOf(mainCurriculumResponse.getResult());
                // Unlike the save path, there is no getActivity null check here, so a response
                // that arrives after the fragment has been detached would fail on this call.
                if (result == AppConstants.K_API_RESPONSE_RESULT_OK) {
                    // On success, this pops the whole back stack, closing the form the same way as
                    // after a save.
                    getActivity().getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } else if (result == AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN) {
                    IOUtils.createErrorDialog(getActivity(),
                            getString(R.string.alert_title), "La sesión ha caducado");
                    // This path passes the activity as context to logoutUser, whereas the save
                    // path passes the application context; the steps that follow are the same.
                    RequestUtils.logoutUser(getActivity());
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().finish();
                } else {
                    IOUtils.createErrorDialog(getActivity(),
                            getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
                }
            }

            @Override
            public void onGetMainCurriculumError(ResponseError responseError) {
                IOUtils.createErrorDialog(getActivity(),
                        getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
            }
        };

        // Only the user id, the curriculum id and the entry id are sent, and the form fields play
        // no part in the delete request.
        CurriculumsRepository.getInstance(getActivity()).deleteCurriculumExperience(responseListener, new GenericVolleyResponseErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                super.onErrorResponse(error);
            }
        }, preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID), curriculumId, experience.getExperienceId());
    }
}
