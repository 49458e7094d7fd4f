/*
 * Lets the user edit their profile curriculum in a list of form rows and sends the changes to the
 * server. The owner must call setCurriculum before the view is created, because onCreateView
 * builds the row adapter from that curriculum. Country and province picks arrive through
 * setSelectedState and setSelectedCountry, which keep the pair consistent and push it into the
 * adapter. The save button runs validateProfile and then saveProfile, which reads the typed values
 * back from fixed adapter rows and calls the curriculums repository. The response listener maps
 * the server's result code to a Spanish error dialog, clears the back stack on success, or logs
 * out and opens login when the token is invalid.
 */
package com.pelnenia.fragment.profile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.activity.LoginActivity;
import com.pelnenia.adapter.EditProfileRecyclerViewAdapter;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.fragment.BaseFragment;
import com.pelnenia.listener.response.GenericVolleyResponseErrorListener;
import com.pelnenia.listener.response.MainCurriculumResponseListener;
import com.pelnenia.listener.response.ResponseError;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.Country;
import com.pelnenia.model.Curriculum;
import com.pelnenia.model.MainCurriculumResponse;
import com.pelnenia.model.Population;
import com.pelnenia.model.State;
import com.pelnenia.repository.CurriculumsRepository;
import com.pelnenia.utils.CountryUtils;
import com.pelnenia.utils.DateUtils;
import com.pelnenia.utils.IOUtils;
import com.pelnenia.utils.ProgressDialogGenerator;
import com.pelnenia.utils.RequestUtils;

/**
 * Holds the curriculum being edited and the current location picks, which saveProfile sends
 * alongside the typed row values.
 */
public class EditProfileFragment extends BaseFragment {

    /**
     * Read by onCreateView to build the adapter and by saveProfile for the curriculum id, so it
     * must be set first.
     */
    Curriculum cv;
    /**
     * Inflated only on the first onCreateView and reused afterwards; the recycler view and button
     * are still looked up and rewired on every call.
     */
    View fragmentView;
    Button saveProfileButton;
    RecyclerView editProfileRecyclerView;
    PreferenceManager preferenceManager;
    /**
     * A null country or state means nothing is chosen, and validateProfile then blocks the save.
     */
    Country selectedCountry;
    State selectedState;
    /**
     * Only setCurriculum sets this, with a null name, because saveProfile sends only the city id.
     */
    Population selectedPopulation;

    /**
     * Returns a bare fragment; the caller still has to call setCurriculum before the view is
     * created.
     */
    public static EditProfileFragment newInstance() {
        return new EditProfileFragment();
    }

    /**
     * cv must not be null, since its getters are called at once. Calling this after the view
     * exists does not rebuild the current adapter.
     */
    public void setCurriculum(Curriculum cv) {
        this.cv = cv;
        // Seeds the current province, country and city from the curriculum, so validation and the
        // save pass without a new pick. This must run before onCreateView, which builds the adapter
        // from cv.
        selectedState = new State(this.cv.getIdprovince(), this.cv.getProvince());
        selectedCountry = new Country(this.cv.getIdcountry(), this.cv.getCountry());
        selectedPopulation = new Population(this.cv.getCityId(), null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the application context; saveProfile reads the stored user id from these
        // preferences.
        preferenceManager = new PreferenceManager(Trabajosandroid.getAppContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (fragmentView == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            fragmentView = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        }

        fragmentTitle = "Perfil";

        editProfileRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.edit_profile_recyclerview);
        editProfileRecyclerView.setLayoutManager(new LinearLayoutManager(Trabajosandroid.getAppContext()));
        // A new adapter is built from cv on each view creation, so rebuilt rows show cv's values
        // rather than earlier unsaved typing.
        editProfileRecyclerView.setAdapter(new EditProfileRecyclerViewAdapter(cv));




        saveProfileButton = (Button) fragmentView.findViewById(R.id.save_profile_button);
        saveProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation runs first, so saveProfile can assume the rows it reads and the
                // selected country and state are present.
                if(validateProfile()) {
                    saveProfile();
                }
            }
        });

        return fragmentView;
    }

    /**
     * The country is derived from the state, so the two cannot disagree. The adapter is used
     * directly, so this must only be called after onCreateView.
     */
    public void setSelectedState(State state) {
        selectedState = state;
        selectedCountry = CountryUtils.getStateCountry(selectedState);
        ((EditProfileRecyclerViewAdapter) editProfileRecyclerView.getAdapter()).setSelectedState(selectedState);
        ((EditProfileRecyclerViewAdapter) editProfileRecyclerView.getAdapter()).setSelectedCountry(selectedCountry);
    }

    public void setSelectedCountry(Country country) {
        selectedCountry = country;
        // The old province may not belong to the new country, so it is cleared; validation then
        // asks for a new one.
        selectedState = null;
        ((EditProfileRecyclerViewAdapter) editProfileRecyclerView.getAdapter()).setSelectedCountry(selectedCountry);
        ((EditProfileRecyclerViewAdapter) editProfileRecyclerView.getAdapter()).setSelectedState(null);
    }

    public void saveProfile() {
        // Shown before the request starts. The network error listener dismisses it, and the
        // response listener also receives it.
        final ProgressDialog loading = ProgressDialogGenerator.generate(getActivity());
        loading.show();

        MainCurriculumResponseListener mainCurriculumResponseListener = new MainCurriculumResponseListener<MainCurriculumResponse>(MainCurriculumResponse.class, Trabajosandroid.getAppContext(), loading) {
            @Override
            public void onGetMainCurriculumSuccessfull(MainCurriculumResponse response) {
                // The result arrives as a string; Integer.valueOf throws NumberFormatException if
                // it is not numeric.
                int result = Integer.valueOf(response.getResult());
                if (result == AppConstants.K_API_RESPONSE_RESULT_OK) {
                    // Pops every back-stack entry, so all screens pushed over the root are removed.
                    getActivity().getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } else if (result == AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN) {
                    // An expired session shows a dialog, clears the stored session, opens
                    // LoginActivity and finishes the current activity, so the user cannot stay on
                    // this screen.
                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "La sesión ha caducado");

                    RequestUtils.logoutUser(Trabajosandroid.getAppContext());
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().finish();
                } else if (result == AppConstants.K_API_RESPONSE_RESULT_EDUCATION_LEVEL_ERROR) {
                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "El nivel de estudios no es correcto");
                } else if (result == AppConstants.K_API_RESPONSE_RESULT_USER_NAME_ERROR) {
                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "El formato del nombre no es válido");
                } else if (result == AppConstants.K_API_RESPONSE_RESULT_USER_SURNAME_ERROR) {
                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "El formato del apellido no es válido");
                } else if (result == AppConstants.K_API_RESPONSE_RESULT_USER_COUNTRY_ERROR) {
                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "El país elegido no es válido");
                } else if (result == AppConstants.K_API_RESPONSE_RESULT_USER_STATE_ERROR) {
                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "La provincia elegida no es válida");
                } else if (result == AppConstants.K_API_RESPONSE_RESULT_USER_PHONE_ERROR) {
                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "El formato del teléfono no es válido");
                } else if (result == AppConstants.K_API_RESPONSE_RESULT_USER_BIRTHDATE_ERROR) {
                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "La fecha de nacimiento no es válida");
                } else if (result == AppConstants.K_API_RESPONSE_RESULT_USER_NOT_LOGGED || result == AppConstants.K_API_RESPONSE_RESULT_USER_NOT_FOUND) {
                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "El usuario no es válido");
                } else {
                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
                }
            }

            @Override
            public void onGetMainCurriculumError(ResponseError error) {
                // A failure reported through the listener's own ResponseError path also gets the
                // generic retry message.
                IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
            }
        };
        GenericVolleyResponseErrorListener errorListener = new GenericVolleyResponseErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismisses the progress dialog before the generic handler runs, so the dialog is
                // not left on screen after a network failure.
                loading.dismiss();
                super.onErrorResponse(error);
            }
        };

        // Form values are read back from fixed adapter positions: 0 is the first name, 1 the
        // surnames, 6 the phone and 5 the calendar row. findViewHolderForAdapterPosition returns
        // null for a row that is not laid out. The month gets +1 and month and day are padded to
        // two digits, so year 1990, month 2, day 5 is sent as 1990-03-05.
        CurriculumsRepository.getInstance(getActivity()).updateUserCurriculum(mainCurriculumResponseListener, errorListener, preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID), cv.getCurriculumId(), String.valueOf((((EditProfileRecyclerViewAdapter.EditableViewHolder)editProfileRecyclerView.findViewHolderForAdapterPosition(0)).contentText.getText())), String.valueOf((((EditProfileRecyclerViewAdapter.EditableViewHolder)editProfileRecyclerView.findViewHolderForAdapterPosition(1)).contentText.getText())), String.valueOf(selectedState.getIdstate()), String.valueOf(selectedCountry.getIdcountry()), selectedPopulation.getIdCity(), String.valueOf((((EditProfileRecyclerViewAdapter.EditableViewHolder)editProfileRecyclerView.findViewHolderForAdapterPosition(6)).contentText.getText())), ((EditProfileRecyclerViewAdapter.CalendarViewHolder) editProfileRecyclerView.findViewHolderForAdapterPosition(5)).year + "-" + DateUtils.padLeft(String.valueOf((((EditProfileRecyclerViewAdapter.CalendarViewHolder) editProfileRecyclerView.findViewHolderForAdapterPosition(5)).month +1 )), 2, "0") + "-" + DateUtils.padLeft(String.valueOf((((EditProfileRecyclerViewAdapter.CalendarViewHolder) editProfileRecyclerView.findViewHolderForAdapterPosition(5)).day)), 2, "0"));

    }

    /**
     * Checks name, surnames, country, province and phone in that order, showing a dialog for the
     * first one that fails and returning false. The calendar row is not checked. Any exception,
     * such as a null holder for a row that is not laid out, is caught and reported as missing
     * required values.
     */
    public boolean validateProfile() {
        try {
            if (String.valueOf((((EditProfileRecyclerViewAdapter.EditableViewHolder)editProfileRecyclerView.findViewHolderForAdapterPosition(0)).contentText.getText())).equals("")) {
                IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "El nombre es obligatorio");
                return false;
            }
            if (String.valueOf((((EditProfileRecyclerViewAdapter.EditableViewHolder)editProfileRecyclerView.findViewHolderForAdapterPosition(1)).contentText.getText())).equals("")) {
                IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Los apellidos son obligatorios");
                return false;
            }
            // Country and province are checked through the fields set by the pickers, not through
            // the rows.
            if (selectedCountry == null) {
                IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "El país es obligatorio");
                return false;
            }
            if (selectedState == null) {
                IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "La provincia es obligatoria");
                return false;
            }
            if (String.valueOf((((EditProfileRecyclerViewAdapter.EditableViewHolder)editProfileRecyclerView.findViewHolderForAdapterPosition(6)).contentText.getText())).equals("")) {
                IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "El teléfono es obligatorio");
                return false;
            }

            return true;
        } catch (Exception e) {
            IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Faltan valores obligatorios por rellenar");
            return false;
        }
    }

}
