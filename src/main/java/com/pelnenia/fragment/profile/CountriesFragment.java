/*
 * Hosts a vertically laid out RecyclerView backed by a CountryRecyclerViewAdapter. The adapter is
 * built in onCreateView with a flag that callers set through setShowAllCountries. The inflated
 * view is cached per instance and re-bound to a new adapter on each onCreateView.
 */
package com.pelnenia.fragment.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.adapter.CountryRecyclerViewAdapter;
import com.pelnenia.fragment.BaseFragment;
import com.pelnenia.manager.PreferenceManager;

public class CountriesFragment extends BaseFragment {

    RecyclerView countriesRecyclerView;
    View fragmentView;
    PreferenceManager preferenceManager;
    /**
     * This is read only when onCreateView builds the adapter, so it must be set before the view is
     * created. A later change has no effect until the view is built again. It is a plain field,
     * not kept in arguments or saved state.
     */
    boolean showAllCountries = false;

    public static CountriesFragment newInstance() {

        return new CountriesFragment();
    }

    public void setShowAllCountries(boolean showAllCountries){
        this.showAllCountries = showAllCountries;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        preferenceManager = new PreferenceManager(Trabajosandroid.getAppContext());

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(fragmentView == null){
            fragmentView = inflater.inflate(R.layout.fragment_countries, container, false);
        }

        fragmentTitle = "Países";


        countriesRecyclerView = fragmentView.findViewById(R.id.profesiones_recyclerview);
        countriesRecyclerView.setLayoutManager(new LinearLayoutManager(Trabajosandroid.getAppContext()));
        // A fresh adapter is built on every onCreateView, so the current value of showAllCountries
        // is applied each time the view is recreated.
        CountryRecyclerViewAdapter adapter = new CountryRecyclerViewAdapter(showAllCountries);
        countriesRecyclerView.setAdapter(adapter);

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
