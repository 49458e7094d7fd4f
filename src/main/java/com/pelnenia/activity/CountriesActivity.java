/*
 * Screen that lists countries, lets the user narrow the list by typing, and returns the chosen
 * country to the caller as a result. onCreate builds a CountryRecyclerViewAdapter from the
 * "idcountry" extra and sends every search change or submit to its filter. When the adapter
 * reports a pick through the CountryInterface callback, the id and name go back with RESULT_OK and
 * the screen closes.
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

import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.adapter.CountryRecyclerViewAdapter;
import com.pelnenia.interfaces.CountryInterface;
import com.pelnenia.model.Country;

public class CountriesActivity extends AppCompatActivity implements CountryInterface {

    SearchView searchView ;
    RecyclerView countriesRecyclerView ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_countries);

        // THIS CODE ALLOWS US TO MAKE THE APP FULLSCREEN
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the layout extends under the status bar; older versions hide it
            // with the full-screen window flag.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // SETUP RECYCLER VIEW
        countriesRecyclerView = (RecyclerView) findViewById(R.id.countries_recyclerview) ;
        countriesRecyclerView.setLayoutManager(new LinearLayoutManager(Trabajosandroid.getAppContext()));

        // A missing "idcountry" extra arrives as 0.
        final CountryRecyclerViewAdapter  adapter = new CountryRecyclerViewAdapter(true,getIntent().getIntExtra("idcountry",0)) ;
        countriesRecyclerView.setAdapter(adapter);

        searchView = (SearchView)    findViewById(R.id.search_layout) ;

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submit and text change both filter, so the list narrows as each character is
                // typed.
                adapter.getFilter().filter(s);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                adapter.getFilter().filter(s);
                return true;
            }
        });

        // Registers this screen so the application's offline banner is shown over it.
        Trabajosandroid.setCurrentActivity(this);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCountrySelected(Country country) {
        Intent intent = new Intent() ;
        // These keys are the ones EditProfileActivity reads back for a country pick.
        intent.putExtra("id",country.getIdcountry());
        intent.putExtra("name",country.getNamecountry());
        setResult(Activity.RESULT_OK,intent);

        finish();
    }
}
