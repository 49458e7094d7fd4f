/*
 * Lists the states of selectedCountry from the countries JSON cached in preferences, with a search
 * box that filters them. When showAllStatesOption is set, an "all provinces" entry with id 0 heads
 * the list. The list is rebuilt on each onResume, so the caller sets the country and the option
 * before the fragment is shown.
 */
package com.pelnenia.fragment.alerts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.adapter.StateRecyclerViewAdapter;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.fragment.BaseFragment;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.Country;
import com.pelnenia.model.CountryResponse;
import com.pelnenia.model.State;

import java.util.ArrayList;
import java.util.List;

public class StatesFragment extends BaseFragment {

    PreferenceManager preferenceManager;
    /**
     * Inflated once and reused on later onCreateView calls.
     */
    View fragmentView;
    RecyclerView statesRecyclerView;
    private SearchView searchView;
    /**
     * Must be set before resume whenever countries are cached, because loadStateList reads its id.
     */
    Country selectedCountry;
    /**
     * Off by default; when on, the id-0 entry is added ahead of the real states.
     */
    boolean showAllStatesOption = false;

    public static StatesFragment newInstance() {
        return new StatesFragment();
    }

    public void setSelectedCountry(Country selectedCountry){
        this.selectedCountry = selectedCountry;
    }

    public void setShowAllStatesOption(boolean showAllStatesOption){
        this.showAllStatesOption = showAllStatesOption;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferenceManager = new PreferenceManager(Trabajosandroid.getAppContext());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_states, container, false);
        }
        fragmentTitle = "Provincias";

        statesRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.profesiones_recyclerview);
        statesRecyclerView.setLayoutManager(new LinearLayoutManager(Trabajosandroid.getAppContext()));


        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the cache each time the screen returns.
        loadStateList();
    }

    private void loadStateList(){
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        CountryResponse countryResponse = gson.fromJson(preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_COUNTRIES), CountryResponse.class);
        List<State> statesList = new ArrayList<State>();
        if(showAllStatesOption){
            // The synthetic entry with id 0 always comes first and stays in the list even if no
            // country matches.
            statesList.add(new State(0, "Todas las provincias"));
        }
        // Guards against a missing cache, in which Gson yields null, and against a response with
        // no country list.
        if(countryResponse != null && countryResponse.getCountries() != null) {
            for(int i=0;i<countryResponse.getCountries().size();++i) {
                Country country = countryResponse.getCountries().get(i);
                // Every country whose id matches adds its states in their stored order; no sorting
                // is applied.
                if(country.getIdcountry() == selectedCountry.getIdcountry()){
                    statesList.addAll(country.getStates());
                }
            }
        }

        // The list is empty only when the option is off and no cached country matches; the adapter
        // and search are then left unset.
        if(statesList.size() > 0){
            StateRecyclerViewAdapter stateRecyclerViewAdapter = new StateRecyclerViewAdapter(statesList);
            statesRecyclerView.setAdapter(stateRecyclerViewAdapter);
            //Configure search
            searchView = (SearchView) fragmentView.findViewById(R.id.search_layout);
            // Both submit and every text change run the adapter's filter, so results narrow as the
            // user types.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    stateRecyclerViewAdapter.getFilter().filter(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    stateRecyclerViewAdapter.getFilter().filter(newText);
                    return true;
                }
            });

        }
    }
}
