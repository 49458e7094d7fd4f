/*
 * Lets the user pick a locality from a list passed in the Intent and hands its id back to the
 * caller. onCreate sets up the screen, copies the "cities" extra into a new list and gives it to
 * PopulationsRecyclerViewAdapter. Every search-box event goes to that adapter's filter.
 * onPopulationsSelected is the PopulationInterface callback that ends the screen with the chosen
 * id.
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
import com.pelnenia.adapter.PopulationsRecyclerViewAdapter;
import com.pelnenia.interfaces.PopulationInterface;
import com.pelnenia.model.Population;

import java.util.ArrayList;

/**
 * Selector de localidad entre las del extra "cities" (las de la provincia elegida). Devuelve la
 * elegida en el extra "cityid".
 */
public class PopulationsActivity extends AppCompatActivity implements PopulationInterface {
    RecyclerView populationsRecyclerView;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this screen with Trabajosandroid as the current activity before the layout is
        // inflated.
        Trabajosandroid.setCurrentActivity(this);
        setContentView(R.layout.activity_populations);

        // On API 21 and above the layout is drawn behind the system bars with stable insets. Older
        // versions use the window FULLSCREEN flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        populationsRecyclerView = findViewById(R.id.populations_recyclerview);
        populationsRecyclerView.setLayoutManager(new LinearLayoutManager(Trabajosandroid.getAppContext()));

        // Copia: el adaptador añade las letras índice a la lista y la ordena, y la del extra puede
        // ser la misma del que llama.
        ArrayList<Population> populations = new ArrayList<>((ArrayList<Population>) getIntent().getSerializableExtra("cities"));
        PopulationsRecyclerViewAdapter adapter = new PopulationsRecyclerViewAdapter(populations);
        populationsRecyclerView.setAdapter(adapter);

        searchView = findViewById(R.id.search_layout);
        // Both submit and every text change run the same filter, so the list narrows as the user
        // types. Returning true marks each event as handled by this listener.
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

    /**
     * Puts only the chosen city's String id under "cityid", sets RESULT_OK and finishes, so the
     * result goes to the activity that started this one for a result.
     */
    @Override
    public void onPopulationsSelected(Population population) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("cityid", population.getIdCity());
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }
}
