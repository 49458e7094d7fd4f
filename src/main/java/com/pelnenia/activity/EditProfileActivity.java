/*
 * Screen that edits the user's profile (name, surnames, country, province, town, birth date,
 * phone) and sends it to the server. onCreate seeds the selected country and province and an
 * EditProfileRecyclerViewAdapter from intent extras, then loads the towns of the starting
 * province. Country, province and town picks return through onActivityResult and update both the
 * fields and the adapter. Town objects come only from loadedPopulations, filled by getStateCities,
 * so a town is resolved by id against that list. The save button runs validateProfile, which reads
 * text straight from the bound row holders, then saveProfile, which posts the update and maps the
 * server's result code to a message or a redirect.
 */
package com.pelnenia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.adapter.EditProfileRecyclerViewAdapter;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.listener.response.GenericVolleyResponseErrorListener;
import com.pelnenia.listener.response.MainCurriculumResponseListener;
import com.pelnenia.listener.response.PopulationResponseListener;
import com.pelnenia.listener.response.ResponseError;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.Country;
import com.pelnenia.model.MainCurriculumResponse;
import com.pelnenia.model.Population;
import com.pelnenia.model.PopulationsResponse;
import com.pelnenia.model.State;
import com.pelnenia.repository.CurriculumsRepository;
import com.pelnenia.repository.PopulationsRepository;
import com.pelnenia.utils.ActivityUtils;
import com.pelnenia.utils.DateUtils;
import com.pelnenia.utils.IOUtils;
import com.pelnenia.utils.ProgressDialogGenerator;
import com.pelnenia.utils.RequestUtils;

import java.util.ArrayList;

public class EditProfileActivity extends AppCompatActivity {

    PreferenceManager preferenceManager;
    private ImageButton backButton;
    private Button saveButton;
    private RecyclerView profileRecyclerView;
    EditProfileRecyclerViewAdapter adapter ;
    /**
     * Replaced on each country pick; a new country also clears selectedState.
     */
    Country selectedCountry ;
    State selectedState ;
    /**
     * Stays null until a town id from the intent or a town pick matches an entry of
     * loadedPopulations; validateProfile refuses to save while it is null.
     */
    Population selectedPopulation ;

    /**
     * Cleared and refilled on each successful towns response; getPopulationFromLoadedList searches
     * only this list.
     */
    ArrayList<Population> loadedPopulations = new ArrayList<Population>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Trabajosandroid.setCurrentActivity(this);

        setContentView(R.layout.activity_edit_profile);

        preferenceManager = new PreferenceManager(Trabajosandroid.getAppContext());

        // Missing extras give id 0 and a null name inside non-null objects, so the country and
        // province checks in validateProfile pass on first load.
        selectedCountry = new Country(getIntent().getIntExtra("idcountry",0),getIntent().getStringExtra("country")) ;
        selectedState = new State(getIntent().getIntExtra("idprovince",0),getIntent().getStringExtra("province")) ;


        // BACK BUTTON SETUP
        backButton = (ImageButton) findViewById(R.id.toolbar_back) ;

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // RECYCLER VIEW SETUP
        profileRecyclerView = (RecyclerView) findViewById(R.id.profile_recyclerview) ;
        profileRecyclerView.setLayoutManager(new LinearLayoutManager(this)) ;

        // The same province id seeds the adapter and the first towns request.
        int stateId = getIntent().getIntExtra("idprovince",0) ;

        adapter = new EditProfileRecyclerViewAdapter(getIntent().getStringExtra("name"),getIntent().getStringExtra("surname"),stateId,getIntent().getStringExtra("province"),getIntent().getIntExtra("idcountry",0),getIntent().getStringExtra("country"),getIntent().getStringExtra("birthdate"),getIntent().getStringExtra("phone")) ;
        profileRecyclerView.setAdapter(adapter);
        adapter.setSelectedCountry(selectedCountry);

        // SAVEBUTTON SETUP
        saveButton = (Button) findViewById(R.id.save_profile_button) ;

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The save is sent only when every check passes; a failed check either shows a
                // dialog or schedules a retry.
                if (validateProfile()) {
                    saveProfile();
                }
            }
        });

        // GET POPULATIONS FROM STATE
        getStateCities(stateId,true);

    }

    @Override
    public void onResume() {
        super.onResume();

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AppConstants.K_COUNTRY_SELECT_RESULT) {
            // A null result intent, as when the picker closes without setting a result, leaves the
            // current selection unchanged.
            if (data != null) {

                selectedCountry = new Country(data.getIntExtra("id",0),data.getStringExtra("name")) ;
                // Clearing the province means validateProfile rejects the save until a province of
                // the new country is picked.
                selectedState = null ;

                ((EditProfileRecyclerViewAdapter) profileRecyclerView.getAdapter()).setSelectedCountry(selectedCountry);
                ((EditProfileRecyclerViewAdapter) profileRecyclerView.getAdapter()).setSelectedState(selectedState);

            }
        } else if (requestCode == AppConstants.K_STATE_SELECT_RESULT) {
            if (data != null) {
                selectedState = new State(data.getIntExtra("id",0),data.getStringExtra("name")) ;
                ((EditProfileRecyclerViewAdapter) profileRecyclerView.getAdapter()).setSelectedState(selectedState);

                // Passing false makes the towns callback drop the current town and show the new
                // list with nothing selected.
                getStateCities(selectedState.getIdstate(),false) ;

            }
        } else if (requestCode == AppConstants.K_POPULATIONS_SELECT_RESULT) {
            if (data != null) {
               // The town screen returns only the id, as a string under "cityid"; the object
               // itself is looked up in loadedPopulations.
               getPopulationFromLoadedList(data.getStringExtra("cityid"));
            }
        }


    }

    public void saveProfile() {

        // The dialog is handed to the response listener, and the Volley error listener below
        // dismisses it on a network error.
        ProgressDialog progressDialog = ProgressDialogGenerator.generate(this);
        progressDialog.show();


        MainCurriculumResponseListener mainCurriculumResponseListener = new MainCurriculumResponseListener<MainCurriculumResponse>(MainCurriculumResponse.class,Trabajosandroid.getAppContext(),progressDialog) {

            @Override
            public void onGetMainCurriculumSuccessfull(MainCurriculumResponse mainCurriculumResponse) {
                // The result arrives as a string; a value that is not a number makes
                // Integer.valueOf throw NumberFormatException.
                Integer result = Integer.valueOf(mainCurriculumResponse.getResult());

                if (result == AppConstants.K_API_RESPONSE_RESULT_OK) {
                    finish();
                } else if (result == AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN) {
                    IOUtils.createErrorDialog(EditProfileActivity.this,getString(R.string.alert_title),"La sesión ha caducado");
                    RequestUtils.logoutUser(Trabajosandroid.getAppContext());
                    startActivity(new Intent(EditProfileActivity.this,LoginActivity.class));
                    finish();
                } else if (result == AppConstants.K_API_RESPONSE_RESULT_EDUCATION_LEVEL_ERROR) {
                    IOUtils.createErrorDialog(EditProfileActivity.this,getString(R.string.alert_title),"El nivel de estudios no es correcto");
                } else if (result == AppConstants.K_API_RESPONSE_RESULT_USER_NAME_ERROR) {
                    IOUtils.createErrorDialog(EditProfileActivity.this,getString(R.string.alert_title),"El formato del nombre no es válido");
                } else if (result == AppConstants.K_API_RESPONSE_RESULT_USER_SURNAME_ERROR) {
                    IOUtils.createErrorDialog(EditProfileActivity.this,getString(R.string.alert_title),"El formato del apellido no es válido");
                } else if (result == AppConstants.K_API_RESPONSE_RESULT_USER_COUNTRY_ERROR) {
                    IOUtils.createErrorDialog(EditProfileActivity.this,getString(R.string.alert_title),"El país elegido no es válido");
                } else if (result == AppConstants.K_API_RESPONSE_RESULT_USER_STATE_ERROR) {
                    IOUtils.createErrorDialog(EditProfileActivity.this,getString(R.string.alert_title),"La provincia elegida no es válida");
                } else if (result == AppConstants.K_API_RESPONSE_RESULT_USER_PHONE_ERROR) {
                    IOUtils.createErrorDialog(EditProfileActivity.this,getString(R.string.alert_title),"El formato del teléfono no es válido");
                } else if (result == AppConstants.K_API_RESPONSE_RESULT_USER_BIRTHDATE_ERROR) {
                    IOUtils.createErrorDialog(EditProfileActivity.this,getString(R.string.alert_title),"La fecha de nacimiento no es válida");
                } else if (result == AppConstants.K_API_RESPONSE_RESULT_USER_NOT_LOGGED || result == AppConstants.K_API_RESPONSE_RESULT_USER_NOT_FOUND){
                    IOUtils.createErrorDialog(EditProfileActivity.this,getString(R.string.alert_title),"El usuario no es válido");
                } else {
                    // Any result code not matched above gets the generic message.
                    IOUtils.createErrorDialog(EditProfileActivity.this,getString(R.string.alert_title),"Ha ocurrido un error. Inténtalo más tarde.");
                }
            }

            @Override
            public void onGetMainCurriculumError(ResponseError error) {
                IOUtils.createErrorDialog(EditProfileActivity.this,getString(R.string.alert_title),"Ha ocurrido un error. Inténtalo más tarde.");
            }
        };

        GenericVolleyResponseErrorListener volleyResponseErrorListener = new GenericVolleyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismissed first so the spinner is gone before the base error handling runs.
                progressDialog.dismiss();
                super.onErrorResponse(error);
            }
        };

        // Rows are read by fixed adapter position: 0 name, 1 surnames, 5 birth date, 6 phone; a
        // change to the adapter's row order must be matched here and in validateProfile.
        EditProfileRecyclerViewAdapter.EditableViewHolder nameViewHolder = (EditProfileRecyclerViewAdapter.EditableViewHolder) profileRecyclerView.findViewHolderForAdapterPosition(0) ;
        EditProfileRecyclerViewAdapter.EditableViewHolder surnamesViewHolder = (EditProfileRecyclerViewAdapter.EditableViewHolder) profileRecyclerView.findViewHolderForAdapterPosition(1) ;
        EditProfileRecyclerViewAdapter.EditableViewHolder phoneViewHolder = (EditProfileRecyclerViewAdapter.EditableViewHolder) profileRecyclerView.findViewHolderForAdapterPosition(6) ;
        EditProfileRecyclerViewAdapter.CalendarViewHolder birthDateViewHolder = (EditProfileRecyclerViewAdapter.CalendarViewHolder) profileRecyclerView.findViewHolderForAdapterPosition(5) ;

        // selectedPopulation is non-null here only because validateProfile checked it. The birth
        // date is built as year-month-day, with month plus one and month and day left-padded to
        // two digits, e.g. year 1990, month 2, day 7 gives 1990-03-07.
        CurriculumsRepository.getInstance(this).updateUserCurriculum(mainCurriculumResponseListener,volleyResponseErrorListener,preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID),getIntent().getStringExtra("curriculumid"),String.valueOf(nameViewHolder.contentText.getText()),String.valueOf(surnamesViewHolder.contentText.getText()),String.valueOf(selectedState.getIdstate()),String.valueOf(selectedCountry.getIdcountry()),selectedPopulation.getIdCity(), String.valueOf(phoneViewHolder.contentText.getText())
                , birthDateViewHolder.year+"-"+DateUtils.padLeft(String.valueOf(birthDateViewHolder.month+1),2,"0")+"-"+DateUtils.padLeft(String.valueOf(birthDateViewHolder.day),2,"0")
        );


    }

    /**
     * Returns true only when the rows are bound with their text fields and name, surnames,
     * country, province, town and phone are all set; the birth date is not checked here.
     */
    public boolean validateProfile() {
        EditProfileRecyclerViewAdapter.EditableViewHolder nameViewHolder = (EditProfileRecyclerViewAdapter.EditableViewHolder) profileRecyclerView.findViewHolderForAdapterPosition(0) ;
        EditProfileRecyclerViewAdapter.EditableViewHolder surnamesViewHolder = (EditProfileRecyclerViewAdapter.EditableViewHolder) profileRecyclerView.findViewHolderForAdapterPosition(1) ;
        EditProfileRecyclerViewAdapter.EditableViewHolder phoneViewHolder = (EditProfileRecyclerViewAdapter.EditableViewHolder) profileRecyclerView.findViewHolderForAdapterPosition(6) ;

        if (nameViewHolder == null || surnamesViewHolder == null || phoneViewHolder == null) {
            // Rows not laid out yet: hide the keyboard and retry the save shortly
            ActivityUtils.hideKeyboard(this);
            // The retry goes through the click listener, so validation runs again. It is made
            // once per tap: the button stays disabled until the retry has run, so neither the
            // retry itself nor further taps schedule another one.
            if (!saveButton.isEnabled()) {
                return false ;
            }
            saveButton.setEnabled(false);
            // The Handler uses this thread's looper, the main thread here, so the retried click
            // runs on the UI thread after 300 ms.
            new Handler().postDelayed(() -> {

                saveButton.performClick();
                saveButton.setEnabled(true);
            }, 300);

            return false ;
        }

        // A bound holder can still lack its text field, so the save is retried here too.
        if (nameViewHolder.contentText == null || surnamesViewHolder.contentText == null || phoneViewHolder.contentText == null) {
            ActivityUtils.hideKeyboard(this);
            // This retry leaves the button enabled, so every pass that still finds a field missing
            // schedules another click 300 ms later.
            new Handler().postDelayed(() -> {

                saveButton.performClick();
            }, 300);

            return false ;
        }

        // Only emptiness is checked here, so text made only of spaces passes; format errors come
        // back as server result codes in saveProfile.
        if (nameViewHolder.contentText.getText().toString().isEmpty()) {
            IOUtils.createErrorDialog(this,getString(R.string.alert_title),"El nombre es obligatorio");
            return false ;
        }

        if (surnamesViewHolder.contentText.getText().toString().isEmpty()) {
            IOUtils.createErrorDialog(this,getString(R.string.alert_title),"Los apellidos son obligatorios");
            return false ;
        }

        // Each failed check shows its dialog and returns at once, so the user sees one message at
        // a time in this order.
        if (selectedCountry == null) {
            IOUtils.createErrorDialog(this,getString(R.string.alert_title),"El país es obligatorio");
            return false ;
        }
        if (selectedState == null) {
            IOUtils.createErrorDialog(this,getString(R.string.alert_title),"La provincia es obligatoria");
            return false ;
        }
        if (selectedPopulation == null) {
            IOUtils.createErrorDialog(this,getString(R.string.alert_title),"La localidad es obligatoria");
            return false ;
        }
        if (phoneViewHolder.contentText.getText().toString().isEmpty()) {
            IOUtils.createErrorDialog(this,getString(R.string.alert_title),"El teléfono es obligatorio");
            return false ;
        }

        return true ;
    }

    /**
     * Requests the towns of stateId. With loadingActivity true the town id from the intent is
     * restored; with false the current town is dropped after a province change.
     */
    private void getStateCities(int stateId, boolean loadingActivity) {
        PopulationResponseListener populationResponseListener = new PopulationResponseListener(PopulationsResponse.class, Trabajosandroid.getAppContext()) {
            @Override
            public void onPopulationSuccessfull(Object populations) {
               PopulationsResponse populationsResponse = (PopulationsResponse) populations ;
                loadedPopulations.clear();
                // The list is replaced, not merged, so lookups only see the towns of the last
                // province answered.
                loadedPopulations.addAll(populationsResponse.getCities());

                if (loadingActivity) {
                    try {
                        // If "idCity" is absent, getPopulationFromLoadedList keeps
                        // selectedPopulation as it is and only refreshes the adapter with the new
                        // list.
                        String preselectedCityId = getIntent().getStringExtra("idCity");

                        getPopulationFromLoadedList(preselectedCityId);

                    } catch (Exception exception) {

                    }

                } else {
                    selectedPopulation = null ;
                    adapter.setSelectedPopulation(null,loadedPopulations);

                }
            }

            // Server-side errors are ignored, so the previous list and selection stay in place.
            @Override
            public void onPopulationError(ResponseError error) {

            }
        };

        GenericVolleyResponseErrorListener volleyResponseErrorListener = new GenericVolleyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {

                super.onErrorResponse(error);
            }
        };

        // loadedPopulations keeps its old contents until a response reaches the listener above.
        PopulationsRepository.getInstance().getPopulationsForState(populationResponseListener,volleyResponseErrorListener,stateId,AppConstants.K_LANGUAGE);

    }

    /**
     * Scans the whole list and keeps the last entry whose id equals cityId, e.g. ids "4", "9", "4"
     * with cityId "4" selects the third entry. No match sets selectedPopulation to null, a null
     * cityId leaves it unchanged, and the adapter is refreshed in every case.
     */
    private void getPopulationFromLoadedList(String cityId) {
        Population preselectedPopulation = null ;
        if (cityId != null) {
            int count = 0 ;
            Population populationTemp ;
            while (count < loadedPopulations.size()) {
                populationTemp = loadedPopulations.get(count);
                if (populationTemp.getIdCity().compareTo(cityId) == 0) {
                    preselectedPopulation = populationTemp;
                }
                count++ ;
            }
            selectedPopulation = preselectedPopulation ;
        }


        adapter.setSelectedPopulation(selectedPopulation,loadedPopulations );
    }

    }
