/*
 * Lists every profession from the areas JSON cached in preferences, in alphabetical order, with a
 * search box that filters the list as the user types. The list is rebuilt from the cache on each
 * onResume. When the cache is missing or holds no professions, the list gets no adapter and the
 * search box is not wired.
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
import com.pelnenia.adapter.ProfessionRecyclerViewAdapter;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.fragment.BaseFragment;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.Area;
import com.pelnenia.model.AreaResponse;
import com.pelnenia.model.Profession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ProfessionsFragment extends BaseFragment {

    PreferenceManager preferenceManager;
    /**
     * Inflated once and reused, so returning to this screen keeps the same views.
     */
    View fragmentView;
    RecyclerView professionsRecyclerView;
    private SearchView searchView;

    public static ProfessionsFragment newInstance() {
        return new ProfessionsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferenceManager = new PreferenceManager(Trabajosandroid.getAppContext());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_professions, container, false);
        }
        fragmentTitle = "Profesiones";

        professionsRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.profesiones_recyclerview);
        // The list shows its rows vertically.
        professionsRecyclerView.setLayoutManager(new LinearLayoutManager(Trabajosandroid.getAppContext()));

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on each resume picks up any change to the cached areas since the last visit.
        loadProfessionsList();
    }

    private void loadProfessionsList(){
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        // With nothing cached, Gson returns null here and the method stops, leaving the list
        // empty.
        AreaResponse areasResponse = gson.fromJson(preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_AREAS), AreaResponse.class);
        if(areasResponse == null)
            return;
        Iterator<Area> iterator = areasResponse.getAreas().iterator();
        List<Profession> professionsList = new ArrayList<Profession>();
        while(iterator.hasNext()){
            Area area = iterator.next();
            // Professions from every area are appended in turn; one that appears in two areas is
            // listed twice.
            for(int j=0;j<area.getProfessions().size();++j){
                professionsList.add(area.getProfessions().get(j));
            }
        }

        //Sort professions in alphabetical order
        Collections.sort(professionsList, new Comparator<Profession>() {
            @Override
            public int compare(Profession profession1, Profession profession2) {
                // String.compareTo orders by character code, so it is case-sensitive. For example,
                // "Zapatero" sorts before "abogado".
                return profession1.getNameprofession().compareTo(profession2.getNameprofession());
            }
        });

        // An empty result leaves the list without an adapter and leaves the search box without a
        // listener.
        if(professionsList.size() > 0){
            ProfessionRecyclerViewAdapter professionRecyclerViewAdapter = new ProfessionRecyclerViewAdapter(professionsList);
            professionsRecyclerView.setAdapter(professionRecyclerViewAdapter);
            //Configure search
            searchView = (SearchView) fragmentView.findViewById(R.id.search_layout);
            // Filtering both on submit and on every change narrows the list while the user types.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    professionRecyclerViewAdapter.getFilter().filter(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    professionRecyclerViewAdapter.getFilter().filter(newText);
                    return true;
                }
            });
        }
    }
}
