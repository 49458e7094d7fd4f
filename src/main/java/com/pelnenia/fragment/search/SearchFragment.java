/*
 * Job search screen: a text query and an optional state, picked from a states list for the
 * device's country, open a results fragment on the back stack. setSelectedState keeps the chosen
 * state as the tag of the state button, and sendSearch reads that tag to get the state id. An
 * offer passed in through setJobOffer before creation makes onCreate open the results fragment for
 * that offer right away, and only once.
 */
package com.pelnenia.fragment.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.SearchView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.activity.MainActivity;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.fragment.BaseFragment;
import com.pelnenia.fragment.alerts.StatesFragment;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.Country;
import com.pelnenia.model.JobOffer;
import com.pelnenia.model.State;
import com.pelnenia.utils.IOUtils;

public class SearchFragment extends BaseFragment {

    View fragmentView;
    SearchView searchView;
    Button selectStateButton;
    /**
     * The chosen state, also stored as the button tag; sendSearch reads the tag, not this field.
     */
    State selectedState;
    /**
     * Set by setJobOffer before the fragment is created and cleared by onCreate once it has been
     * used.
     */
    JobOffer selectedJobOffer;

    public SearchFragment() {

    }

    public static SearchFragment newInstance() {

        return new SearchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (selectedJobOffer != null) {
            SearchJobOffersFragment searchJobOffersFragment = new SearchJobOffersFragment();

            FragmentManager fragmentManager = ((MainActivity)getActivity()).getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            searchJobOffersFragment.setJobOffer(selectedJobOffer);
            fragmentTransaction.replace(R.id.frame_layout, searchJobOffersFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

            // Clearing the offer after the transaction means a later onCreate of this instance
            // does not open it again.
            selectedJobOffer = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is kept on the instance, so returning from the back stack reuses it.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_search, container, false);
        }

        fragmentTitle ="Buscar ofertas de empleo";

        searchView = (SearchView)fragmentView.findViewById(R.id.searchview);
        searchView.clearFocus();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override public boolean onQueryTextSubmit(String s) {
                sendSearch();

                return true;
            }

            // Typing does nothing; a search runs only on submit or through the search button.
            @Override public boolean onQueryTextChange(String s) {
                return true;
            }
        });

        selectStateButton = (Button)fragmentView.findViewById(R.id.search_state_button);
        selectStateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatesFragment stateFragment = new StatesFragment();

                // The states offered are those of the country the device reports, with an option
                // for all states.
                Country country = new Country(IOUtils.getDeviceCountryCode(Trabajosandroid.getAppContext()),
                        IOUtils.getDeviceCountryName(Trabajosandroid.getAppContext()));

                stateFragment.setSelectedCountry(country);
                stateFragment.setShowAllStatesOption(true);

                FragmentManager fragmentManager =
                        ((MainActivity)getContext()).getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                fragmentTransaction.replace(R.id.frame_layout, stateFragment);

                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        Button searchButton = (Button)fragmentView.findViewById(R.id.search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSearch();
            }
        });

        PreferenceManager preferenceManager = new PreferenceManager(getActivity());
        // Both filter preferences are overwritten with empty strings every time this view is
        // built.
        preferenceManager.saveStringValue(AppConstants.K_PREFERENCES_KEY_FILTER_EDUCATION_LEVELS, "");
        preferenceManager.saveStringValue(AppConstants.K_PREFERENCES_KEY_FILTER_WORKDAYS, "");

        FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), "Buscador", null);

        return fragmentView;
    }

    private void sendSearch() {

        // The keyboard is hidden through the search view's window token before the results screen
        // replaces this one.
        InputMethodManager imm =
                (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);

        SearchJobOffersFragment searchJobOffersFragment = new SearchJobOffersFragment();

        FragmentManager fragmentManager = ((MainActivity)getContext()).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // A missing tag or a state id of zero or below gives 0: with no state chosen, idState is
        // 0, and with a state of id 7 it is 7.
        int idState = (selectStateButton.getTag() != null && ((State)selectStateButton.getTag()).getIdstate() > 0 ?
                ((State)selectStateButton.getTag()).getIdstate() : 0);

        searchJobOffersFragment.setSearch(searchView.getQuery().toString(), idState);
        fragmentTransaction.replace(R.id.frame_layout, searchJobOffersFragment);

        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Needs the view to exist, since it writes to the button, and a non-null state, whose name
     * becomes the button text.
     */
    public void setSelectedState(State state) {
        this.selectedState = state;
        this.selectStateButton.setTag(state);
        this.selectStateButton.setText(state.getNamestate());
    }

    public void setJobOffer(JobOffer jobOffer) {
        this.selectedJobOffer = jobOffer;
    }
}
