/*
 * Lists the states of one country for picking and returns the chosen state to the screen that
 * opened this one. The country id comes from the "idcountry" intent extra. The states come from
 * the countries JSON that SplashActivity cached in preferences. A SearchView filters the adapter
 * as the user types, and onStateSelected returns the state's id and name with RESULT_OK.
 */
package com.pelnenia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.SearchView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.adapter.StateRecyclerViewAdapter;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.interfaces.StateInterface;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.Country;
import com.pelnenia.model.CountryResponse;
import com.pelnenia.model.State;

import java.util.ArrayList;
import java.util.List;

public class StatesActivity extends AppCompatActivity implements StateInterface {
    RecyclerView statesRecyclerView;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Trabajosandroid.setCurrentActivity(this);
        setContentView(R.layout.activity_states);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        statesRecyclerView = findViewById(R.id.states_recyclerview);
        statesRecyclerView.setLayoutManager(new LinearLayoutManager(Trabajosandroid.getAppContext()));

        Gson gson = new GsonBuilder().create();
        PreferenceManager prefManager = new PreferenceManager(this);
        // If nothing has been cached, this may yield null; that case is covered by the guard
        // below, which leaves the list empty.
        CountryResponse countryResponse = gson.fromJson(prefManager.getStringValue(AppConstants.K_PREFERENCES_KEY_COUNTRIES), CountryResponse.class);
        List<State> states = new ArrayList<>();

        if (countryResponse != null && countryResponse.getCountries() != null) {
            for (int i = 0; i < countryResponse.getCountries().size(); i++) {
                Country c = countryResponse.getCountries().get(i);
                // The extra defaults to 0 when missing; the states of every country whose id
                // matches are added, so an id of 5 lists only country 5's states.
                if (c.getIdcountry() == getIntent().getIntExtra("idcountry", 0)) {
                    states.addAll(c.getStates());
                }
            }
        }

        StateRecyclerViewAdapter adapter = new StateRecyclerViewAdapter(states);
        statesRecyclerView.setAdapter(adapter);

        searchView = findViewById(R.id.search_layout);
        // Both submit and every text change re-run the adapter filter, so the list narrows as the
        // user types; returning true marks the event as handled.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.getFilter().filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                return true;
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The StateInterface callback for a picked state; it passes "id" and "name" back as result
     * extras and closes the picker.
     */
    @Override
    public void onStateSelected(State state) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("id", state.getIdstate());
        returnIntent.putExtra("name", state.getNamestate());
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }
}
