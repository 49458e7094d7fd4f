/*
 * Collects a user's basic profile (name, surname, country, state, city, birth date, phone and an
 * optional photo) from the rows of a RecyclerView and sends it to create the user's curriculum.
 * The save button runs validateProfile, which reads the row view holders and the selected country,
 * state and population fields. If that passes, saveProfile posts the data; on success
 * getUserMainCurriculum fetches the stored curriculum and keeps it as JSON in preferences, and
 * uploadUserPhoto runs next only when a bitmap was picked. A successful end of either path opens
 * TunnelExperienceActivity and finishes, while an expired-session code logs out and opens
 * LoginActivity. Country, state and city choices come back through onActivityResult, and a state
 * choice reloads the city list.
 */
package com.pelnenia.activity;

import android.actionsheet.demo.com.khoiron.actionsheetiosforandroid.ActionSheet;
import android.actionsheet.demo.com.khoiron.actionsheetiosforandroid.Interface.ActionSheetCallBack;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.adapter.TunnelProfileRecyclerViewAdapter;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.listener.response.GenericVolleyResponseErrorListener;
import com.pelnenia.listener.response.MainCurriculumResponseListener;
import com.pelnenia.listener.response.PopulationResponseListener;
import com.pelnenia.listener.response.ResponseError;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.Country;
import com.pelnenia.model.Curriculum;
import com.pelnenia.model.MainCurriculumResponse;
import com.pelnenia.model.Population;
import com.pelnenia.model.PopulationsResponse;
import com.pelnenia.model.State;
import com.pelnenia.repository.CurriculumsRepository;
import com.pelnenia.repository.PopulationsRepository;
import com.pelnenia.utils.ActivityUtils;
import com.pelnenia.utils.DateUtils;
import com.pelnenia.utils.IOUtils;
import com.pelnenia.utils.MediaImporter;
import com.pelnenia.utils.ProgressDialogGenerator;
import com.pelnenia.utils.RequestUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Keeps country, state and city choices in its own fields and pushes them into the adapter. Typed
 * text is read straight from the row view holders when saving, so those rows must be laid out at
 * that moment.
 */
public class TunnelProfileActivity extends AppCompatActivity {

    private RelativeLayout photoLayout;
    private ImageView profileImageView;
    /**
     * Set before the camera launches to the MediaStore entry the camera writes into, or replaced
     * in onActivityResult by the URI a gallery result carries; the bitmap is loaded from it.
     */
    private Uri imageUri;
    private RecyclerView profileRecyclerView;
    /**
     * Null until a picture loads. It is reset at the start of each successful picture result, so a
     * failed decode leaves no photo, and getUserMainCurriculum uploads only when this is non-null.
     */
    private Bitmap profileImageBitmap;
    private Button saveButton;

    /**
     * Cities of the currently selected state, as last returned by getStateCities. The list is
     * replaced whole on each load, searched by getPopulationFromLoadedList and passed to the
     * adapter with the selection.
     */
    ArrayList<Population> loadedPopulations = new ArrayList<>();

    /**
     * Starts as España in onCreate, and is replaced on each country result.
     */
    Country selectedCountry;
    /**
     * Null until a state is picked, and set back to null whenever the country changes;
     * validateProfile refuses to save while it is null.
     */
    State selectedState;
    /**
     * Null until a city is matched from loadedPopulations, and cleared on each new city load;
     * validateProfile refuses to save while it is null.
     */
    Population selectedPopulation;
    TunnelProfileRecyclerViewAdapter adapter;

    PreferenceManager preferenceManager;

    String selectedName = "";
    String selectedSurname = "";
    String selectedPhone = "";
    Date selectedDate = new Date();

    /**
     * Built at field initialisation with this activity. It checks the media permission and
     * launches the camera or gallery; onActivityResult treats request codes 1 and 2 as these
     * picture results.
     */
    MediaImporter mi = new MediaImporter(this);

    /**
     * Set while the save waits for its one retry after the keyboard is hidden.
     */
    boolean saveRetried = false;

    /**
     * The country is set before the adapter exists and is handed to it, so the country row can
     * show España from the start. A save click calls saveProfile only when validateProfile returns
     * true, and delayed retries re-enter through the same click listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Trabajosandroid.setCurrentActivity(this);
        setContentView(R.layout.activity_tunnel_profile);
        // Built on the application context; it supplies the user id sent with every request and
        // stores the fetched curriculum JSON.
        preferenceManager = new PreferenceManager(Trabajosandroid.getAppContext());

        selectedCountry = new Country(AppConstants.K_COUNTRY_ESPANA, "España");

        photoLayout = findViewById(R.id.photo_layout);
        photoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileImageClick();

            }
        });
        profileImageView = findViewById(R.id.profile_imageview);
        profileRecyclerView = (RecyclerView) findViewById(R.id.profile_recyclerview);
        profileRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TunnelProfileRecyclerViewAdapter();
        profileRecyclerView.setAdapter(adapter);
        adapter.setSelectedCountry(selectedCountry);
        saveButton = findViewById(R.id.save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validateProfile()) {
                    saveProfile();
                }
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * Dispatches on the request code: picture results load the bitmap, and the country, state and
     * city results update the selection fields and the adapter.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == 1) || (requestCode == 2)) {//camera or gallery picture

            if (resultCode == Activity.RESULT_OK) {
                profileImageBitmap = null;
                // A gallery result carries its URI in data. A camera result may carry none, and
                // then imageUri keeps the entry inserted before the camera was launched.
                if (null != data && null != data.getData())
                    imageUri = data.getData();
                // A decoding failure is only printed; profileImageBitmap stays null and the view
                // keeps its previous image.
                try {
                    Bitmap bm = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                    profileImageBitmap = bm;
                    profileImageView.setImageBitmap(bm);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        } else if(requestCode == AppConstants.K_COUNTRY_SELECT_RESULT){//choose country data
            if(data!=null) {
                // Missing extras give an id of 0, and the name is whatever getStringExtra returns.
                selectedCountry = new Country(data.getIntExtra("id",0),data.getStringExtra("name"));
                // A new country makes the old state meaningless, so the state is cleared in both
                // this field and the adapter, and the visible state row is emptied.
                selectedState = null;
                ((TunnelProfileRecyclerViewAdapter)profileRecyclerView.getAdapter()).setSelectedCountry(selectedCountry);
                ((TunnelProfileRecyclerViewAdapter)profileRecyclerView.getAdapter()).setSelectedState(selectedState);
                // Rows 2 and 3 are the country and state rows. findViewHolderForAdapterPosition
                // returns null for rows that are not laid out, so those updates are skipped.
                TunnelProfileRecyclerViewAdapter.SelectViewHolder countrySelection = (TunnelProfileRecyclerViewAdapter.SelectViewHolder)profileRecyclerView.findViewHolderForAdapterPosition(2);
                TunnelProfileRecyclerViewAdapter.SelectViewHolder stateSelection = (TunnelProfileRecyclerViewAdapter.SelectViewHolder)profileRecyclerView.findViewHolderForAdapterPosition(3);
                if (countrySelection != null && countrySelection.optionText != null) {
                    countrySelection.optionText.setText(selectedCountry.getNamecountry());
                }
                if (stateSelection != null && stateSelection.optionText != null) {
                    stateSelection.optionText.setText("");
                }
            }
        }else if(requestCode == AppConstants.K_STATE_SELECT_RESULT){//choose state data
            if(data!=null) {
                // The state row at position 3 is refreshed only if it is on screen.
                selectedState = new State(data.getIntExtra("id",0),data.getStringExtra("name"));
                ((TunnelProfileRecyclerViewAdapter)profileRecyclerView.getAdapter()).setSelectedState(selectedState);
                TunnelProfileRecyclerViewAdapter.SelectViewHolder stateSelection = (TunnelProfileRecyclerViewAdapter.SelectViewHolder)profileRecyclerView.findViewHolderForAdapterPosition(3);
                if (stateSelection != null) {
                    stateSelection.optionText.setText(selectedState.getNamestate());
                }
                // Loads the cities for the new state; when the list arrives, that call also clears
                // any earlier city choice.
                getStateCities(selectedState.getIdstate());
            }
        }else if(requestCode == AppConstants.K_POPULATIONS_SELECT_RESULT){//choose city data
            if(data!=null) {
                // The chosen city comes back only as an id under "cityid" and is matched against
                // loadedPopulations.
                getPopulationFromLoadedList(data.getStringExtra("cityid"));
            }
        }
    }

    /**
     * Does nothing when checkPermission returns false; onRequestPermissionsResult calls this again
     * after the prompt. Position 0 of the sheet is the camera and position 1 is the gallery; any
     * other position falls through the switch.
     */
    private void profileImageClick(){
        if (mi.checkPermission()) {
            ArrayList<String> options = new ArrayList<>();
            options.add("Cámara");
            options.add("Galería");
            new ActionSheet(this, options)
                    .setTitle("Escoge una opción")
                    .setCancelTitle("Cancelar")
                    .create(new ActionSheetCallBack() {
                        @Override
                        public void data(String data, int position) {
                            switch (position) {
                                case 0:
                                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    ContentValues values = new ContentValues();
                                    values.put(MediaStore.Images.Media.TITLE, "Nueva imagen");
                                    values.put(MediaStore.Images.Media.DESCRIPTION, "Desde camara");
                                    // Inserting a MediaStore entry first gives the camera a target
                                    // URI, and imageUri keeps it so onActivityResult can read the
                                    // photo when the result has no data URI.
                                    imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                    mi.cameraIntent(imageUri);
                                    break;
                                case 1:
                                    mi.galleryIntent();
                                    break;

                            }

                        }
                    });
        }
    }

    /**
     * Second step after a successful save. It fetches the user's main curriculum by user id,
     * stores it, and then either uploads the photo or moves on to TunnelExperienceActivity.
     */
    private void getUserMainCurriculum(){
        ProgressDialog loading = ProgressDialogGenerator.generate(this);
        loading.show();
        MainCurriculumResponseListener responseListener = new MainCurriculumResponseListener<MainCurriculumResponse>(MainCurriculumResponse.class, Trabajosandroid.getAppContext(), loading) {
            @Override
            public void onGetMainCurriculumSuccessfull(MainCurriculumResponse mainCurriculumResponse) {
                // The result string is parsed into an integer code; Integer.valueOf throws
                // NumberFormatException if it is not numeric.
                int resultCode = Integer.valueOf(mainCurriculumResponse.getResult());
                if(resultCode == AppConstants.K_API_RESPONSE_RESULT_OK){//success
                    Curriculum mainCurriculum = mainCurriculumResponse.getCurriculum();
                    // An OK code with no curriculum ends here, with no dialog and no navigation.
                    if(mainCurriculum != null){
                        // The curriculum id arrives on the response rather than inside the
                        // curriculum, so it is copied in before Gson serialises the object into
                        // preferences.
                        mainCurriculum.setCurriculumId(mainCurriculumResponse.getCurriculumId());
                        preferenceManager.saveStringValue(AppConstants.K_PREFERENCES_KEY_CURRICULUM,new Gson().toJson(mainCurriculum));
                        // With a photo, navigation waits for uploadUserPhoto's success handler
                        // instead of happening here.
                        if(profileImageBitmap != null){
                            uploadUserPhoto();
                        }else {
                            Intent i = new Intent(TunnelProfileActivity.this, TunnelExperienceActivity.class);
                            startActivity(i);
                            finish();
                        }
                    }
                }else if(resultCode == AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN){//session expired
                    IOUtils.createErrorDialog(TunnelProfileActivity.this,getString(R.string.alert_title),"La sesión ha caducado");
                    RequestUtils.logoutUser(TunnelProfileActivity.this);
                    startActivity(new Intent(TunnelProfileActivity.this,LoginActivity.class));
                    finish();
                }else{
                    IOUtils.createErrorDialog(TunnelProfileActivity.this,getString(R.string.alert_title),"Ha ocurrido un error. Inténtalo más tarde.");
                }
            }

            @Override
            public void onGetMainCurriculumError(ResponseError responseError) {
                IOUtils.createErrorDialog(TunnelProfileActivity.this,getString(R.string.alert_title),"Ha ocurrido un error. Inténtalo más tarde.");
            }
        };

        // Transport-level Volley errors run the base handler and then dismiss this call's progress
        // dialog.
        GenericVolleyResponseErrorListener errorListener = new GenericVolleyResponseErrorListener(this){
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                loading.dismiss();
            }
        };

        CurriculumsRepository.getInstance(this).getMainCurriculum(responseListener,errorListener,preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID));
    }

    /**
     * Sends profileImageBitmap with the user id. Its only call here is from getUserMainCurriculum,
     * which checks that the bitmap is non-null first. Success opens TunnelExperienceActivity and
     * finishes.
     */
    public void uploadUserPhoto(){
        ProgressDialog loading = ProgressDialogGenerator.generate(this);
        loading.show();
        MainCurriculumResponseListener responseListener = new MainCurriculumResponseListener<MainCurriculumResponse>(MainCurriculumResponse.class, Trabajosandroid.getAppContext(), loading) {
            @Override
            public void onGetMainCurriculumSuccessfull(MainCurriculumResponse mainCurriculumResponse) {
                // The result codes are handled as in getUserMainCurriculum, but an OK here needs
                // no body data before navigating.
                int resultCode = Integer.valueOf(mainCurriculumResponse.getResult());
                if(resultCode == AppConstants.K_API_RESPONSE_RESULT_OK){//success
                        Intent i = new Intent(TunnelProfileActivity.this, TunnelExperienceActivity.class);
                        startActivity(i);
                        finish();

                }else if(resultCode == AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN){//session expired
                    IOUtils.createErrorDialog(TunnelProfileActivity.this,getString(R.string.alert_title),"La sesión ha caducado");
                    RequestUtils.logoutUser(TunnelProfileActivity.this);
                    startActivity(new Intent(TunnelProfileActivity.this,LoginActivity.class));
                    finish();
                }else{
                    IOUtils.createErrorDialog(TunnelProfileActivity.this,getString(R.string.alert_title),"Ha ocurrido un error. Inténtalo más tarde.");
                }

            }

            @Override
            public void onGetMainCurriculumError(ResponseError responseError) {
                IOUtils.createErrorDialog(TunnelProfileActivity.this,getString(R.string.alert_title),"Ha ocurrido un error. Inténtalo más tarde.");
            }
        };

        GenericVolleyResponseErrorListener errorListener = new GenericVolleyResponseErrorListener(this){
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The dialog is dismissed before the base handler runs, the reverse of the order
                // in getUserMainCurriculum.
                loading.dismiss();
                super.onErrorResponse(volleyError);

            }
        };

        CurriculumsRepository.getInstance(this).uploadUserPhoto(responseListener,errorListener,preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID),profileImageBitmap);
    }

    /**
     * Sends the form values to createUserCurriculum. It assumes validateProfile just returned
     * true, so the selected state and population are non-null and the name, surname and phone
     * holders exist.
     */
    private void saveProfile(){

        ProgressDialog loading = ProgressDialogGenerator.generate(this);
        loading.show();
        MainCurriculumResponseListener responseListener = new MainCurriculumResponseListener<MainCurriculumResponse>(MainCurriculumResponse.class, Trabajosandroid.getAppContext(), loading) {
            @Override
            public void onGetMainCurriculumSuccessfull(MainCurriculumResponse mainCurriculumResponse) {
                int resultCode = Integer.valueOf(mainCurriculumResponse.getResult());

                // Saving only reports a code, so the stored curriculum is fetched next to obtain
                // its content and id.
                if(resultCode == AppConstants.K_API_RESPONSE_RESULT_OK){//success
                    getUserMainCurriculum();
                }else if(resultCode == AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN){//session expired
                    IOUtils.createErrorDialog(TunnelProfileActivity.this,getString(R.string.alert_title),"La sesión ha caducado");
                    RequestUtils.logoutUser(Trabajosandroid.getAppContext());
                    startActivity(new Intent(TunnelProfileActivity.this,LoginActivity.class));
                    finish();
                }else if(resultCode == AppConstants.K_API_RESPONSE_RESULT_EDUCATION_LEVEL_ERROR){//wrong education level
                    IOUtils.createErrorDialog(TunnelProfileActivity.this,getString(R.string.alert_title),"El nivel de estudios no es correcto");
                }else if(resultCode == AppConstants.K_API_RESPONSE_RESULT_USER_NAME_ERROR){//wrong name
                    IOUtils.createErrorDialog(TunnelProfileActivity.this,getString(R.string.alert_title),"El formato del nombre no es válido");
                }else if(resultCode == AppConstants.K_API_RESPONSE_RESULT_USER_SURNAME_ERROR){//wrong surname
                    IOUtils.createErrorDialog(TunnelProfileActivity.this,getString(R.string.alert_title),"El formato del apellido no es válido");
                }else if(resultCode == AppConstants.K_API_RESPONSE_RESULT_USER_COUNTRY_ERROR){//wrong country
                    IOUtils.createErrorDialog(TunnelProfileActivity.this,getString(R.string.alert_title),"El país elegido no es válido");
                }else if(resultCode == AppConstants.K_API_RESPONSE_RESULT_USER_STATE_ERROR){//wrong state
                    IOUtils.createErrorDialog(TunnelProfileActivity.this,getString(R.string.alert_title),"La provincia elegida no es válida");
                }else if(resultCode == AppConstants.K_API_RESPONSE_RESULT_USER_PHONE_ERROR){//wrong phone
                    IOUtils.createErrorDialog(TunnelProfileActivity.this,getString(R.string.alert_title),"El formato del teléfono no es válido");
                }else if(resultCode == AppConstants.K_API_RESPONSE_RESULT_USER_BIRTHDATE_ERROR){//wrong birthdate
                    IOUtils.createErrorDialog(TunnelProfileActivity.this,getString(R.string.alert_title),"La fecha de nacimiento no es válida");
                }else if(resultCode == AppConstants.K_API_RESPONSE_RESULT_USER_NOT_LOGGED || resultCode == AppConstants.K_API_RESPONSE_RESULT_USER_NOT_FOUND){//user not valid
                    IOUtils.createErrorDialog(TunnelProfileActivity.this,getString(R.string.alert_title),"El usuario no es válido");
                }else{
                    IOUtils.createErrorDialog(TunnelProfileActivity.this,getString(R.string.alert_title),"Ha ocurrido un error. Inténtalo más tarde.");
                }

            }

            @Override
            public void onGetMainCurriculumError(ResponseError responseError) {
                IOUtils.createErrorDialog(TunnelProfileActivity.this,getString(R.string.alert_title),"Ha ocurrido un error. Inténtalo más tarde.");
            }
        };

        GenericVolleyResponseErrorListener errorListener = new GenericVolleyResponseErrorListener(this){
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loading.dismiss();
                super.onErrorResponse(volleyError);

            }
        };

        // Adapter positions: 0 name, 1 surname, 5 birth date, 6 phone. validateProfile checks the
        // holders at 0, 1 and 6 before this runs.
        TunnelProfileRecyclerViewAdapter.EditableViewHolder nameVh = ((TunnelProfileRecyclerViewAdapter.EditableViewHolder)profileRecyclerView.findViewHolderForAdapterPosition(0));
        TunnelProfileRecyclerViewAdapter.EditableViewHolder surnameVh = ((TunnelProfileRecyclerViewAdapter.EditableViewHolder)profileRecyclerView.findViewHolderForAdapterPosition(1));
        TunnelProfileRecyclerViewAdapter.EditableViewHolder phoneVh = ((TunnelProfileRecyclerViewAdapter.EditableViewHolder)profileRecyclerView.findViewHolderForAdapterPosition(6));
        TunnelProfileRecyclerViewAdapter.CalendarViewHolder dateVh = ((TunnelProfileRecyclerViewAdapter.CalendarViewHolder)profileRecyclerView.findViewHolderForAdapterPosition(5));

        // The date is built as year-month-day, with the holder's month raised by one and month and
        // day padded to two digits with "0"; for example, year 1990, month 2 and day 5 give
        // "1990-03-05".
        CurriculumsRepository.getInstance(this).createUserCurriculum(responseListener,errorListener,
                preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID),
                String.valueOf(nameVh.contentText.getText()),
                String.valueOf(surnameVh.contentText.getText()),
                String.valueOf(selectedState.getIdstate()),
                selectedPopulation.getIdCity(),
                String.valueOf(selectedCountry.getIdcountry()),
                String.valueOf(phoneVh.contentText.getText()),
                String.valueOf(dateVh.year) + "-" + DateUtils.padLeft(String.valueOf(dateVh.month+1),2,"0") + "-" + DateUtils.padLeft(String.valueOf(dateVh.day),2,"0")
        );
    }

    /**
     * Returns true only when the name, surname and phone are non-empty and a country, state and
     * city are selected. Checks run in that order, and only the first failure is shown. Any
     * exception is recorded to Crashlytics and shown as the generic form error.
     */
    private boolean validateProfile(){
        try{
            // Each cast throws ClassCastException if the row at that position holds a different
            // holder type, which lands in the catch below.
            TunnelProfileRecyclerViewAdapter.EditableViewHolder nameVh = ((TunnelProfileRecyclerViewAdapter.EditableViewHolder)profileRecyclerView.findViewHolderForAdapterPosition(0));
            TunnelProfileRecyclerViewAdapter.EditableViewHolder surnameVh = ((TunnelProfileRecyclerViewAdapter.EditableViewHolder)profileRecyclerView.findViewHolderForAdapterPosition(1));
            TunnelProfileRecyclerViewAdapter.EditableViewHolder phoneVh = ((TunnelProfileRecyclerViewAdapter.EditableViewHolder)profileRecyclerView.findViewHolderForAdapterPosition(6));
            // The save is retried 300 ms later through performClick, which runs validateProfile
            // again. Rows that are not laid out get one retry; see below.
            if((nameVh != null) && (surnameVh != null) && (phoneVh != null)) {
                // All three holders are present, so the one-retry counter for missing holders
                // starts over.
                saveRetried = false;
                // Unlike the branch for missing holders, this branch does not set saveRetried
                // before posting its retry.
                if ((nameVh.contentText == null) || (surnameVh.contentText == null) || (phoneVh.contentText == null)) {
                    // views not ready yet: hide the keyboard and retry the save shortly
                    ActivityUtils.hideKeyboard(this);
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                saveButton.performClick();
                                            }
                                        }
                            , 300);
                    return false;
                } else {
                    // An empty country check can only fail if selectedCountry is null, because
                    // onCreate and each country result assign a new Country.
                    if (nameVh.contentText.getText().toString().isEmpty()) {
                        IOUtils.createErrorDialog(TunnelProfileActivity.this, getString(R.string.alert_title), "El nombre es obligatorio");
                        return false;
                    } else if (surnameVh.contentText.getText().toString().isEmpty()) {
                        IOUtils.createErrorDialog(TunnelProfileActivity.this, getString(R.string.alert_title), "Los apellidos son obligatorios");
                        return false;
                    } else if (selectedCountry == null) {
                        IOUtils.createErrorDialog(TunnelProfileActivity.this, getString(R.string.alert_title), "El país es obligatorio");
                        return false;
                    } else if (selectedState == null) {
                        IOUtils.createErrorDialog(TunnelProfileActivity.this, getString(R.string.alert_title), "La provincia es obligatoria");
                        return false;
                    } else if (selectedPopulation == null) {
                        IOUtils.createErrorDialog(TunnelProfileActivity.this, getString(R.string.alert_title), "La localidad es obligatoria");
                        return false;
                    } else if (phoneVh.contentText.getText().toString().isEmpty()) {
                        IOUtils.createErrorDialog(TunnelProfileActivity.this, getString(R.string.alert_title), "El teléfono es obligatorio");
                        return false;
                    }
                    return true;
                }
            }else{
                // view holders not laid out yet: hide the keyboard and retry the save once,
                // shortly. Rows still missing then (scrolled out of view) end in the form error.
                if (saveRetried) {
                    saveRetried = false;
                    IOUtils.createErrorDialog(TunnelProfileActivity.this,getString(R.string.alert_title), "Ha habido algún error al recoger la información del formulario");
                    return false;
                }
                saveRetried = true;
                ActivityUtils.hideKeyboard(this);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            saveButton.performClick();
                                        }
                                    }
                        , 300);
                return false;
            }
        }catch(Exception e){
            // Covers, for example, a failed cast of a view holder or a null contentText during
            // getText.
            FirebaseCrashlytics.getInstance().recordException(e);
            IOUtils.createErrorDialog(TunnelProfileActivity.this,getString(R.string.alert_title), "Ha habido algún error al recoger la información del formulario");
            return false;
        }

    }

    /**
     * Whatever the outcome of the prompt, the picker is retried; profileImageClick calls
     * checkPermission again before showing the sheet.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        profileImageClick();
    }

    /**
     * Fetches the cities of stateId in the app's configured language. No progress dialog is shown,
     * and a failure leaves loadedPopulations and the selection unchanged.
     */
    private void getStateCities(int stateId){
        PopulationResponseListener responseListener = new PopulationResponseListener(PopulationsResponse.class, Trabajosandroid.getAppContext()) {
            @Override
            public void onPopulationSuccessfull(Object response) {
                PopulationsResponse populationsResponse = (PopulationsResponse) response;
                // The list is cleared before adding, so it holds only the new state's cities. The
                // old city is dropped because it may not belong to the new state.
                loadedPopulations.clear();
                loadedPopulations.addAll(populationsResponse.getCities());
                selectedPopulation = null;
                adapter.setSelectedPopulation(null, loadedPopulations);
            }

            @Override
            public void onPopulationError(ResponseError error) {

            }
        };

        GenericVolleyResponseErrorListener errorListener = new GenericVolleyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
            }
        };

        PopulationsRepository.getInstance().getPopulationsForState(responseListener,errorListener, stateId,AppConstants.K_LANGUAGE);
    }

    /**
     * Scans loadedPopulations for a city whose id compares equal to popId; if ids repeat, the last
     * match wins, and no match sets the selection to null. A null popId keeps the current
     * selection, but the adapter is refreshed either way.
     */
    private void getPopulationFromLoadedList(String popId){
        if(popId != null) {
            Population pop = null;
            for (int i = 0; i < loadedPopulations.size(); i++) {
                if (loadedPopulations.get(i).getIdCity().compareTo(popId) == 0) {
                    pop = loadedPopulations.get(i);
                }
            }
            selectedPopulation = pop;
        }
        adapter.setSelectedPopulation(selectedPopulation, loadedPopulations);
    }

}
