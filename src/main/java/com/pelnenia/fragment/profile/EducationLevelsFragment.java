/*
 * Shows a list of education levels, sorted by name, in an EducationLevelRecyclerViewAdapter. The
 * caller supplies the list through setEducationLevels before the fragment resumes; each resume
 * sorts that list in place and builds a new adapter, and an empty list leaves the RecyclerView
 * without one.
 */
package com.pelnenia.fragment.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.adapter.EducationLevelRecyclerViewAdapter;
import com.pelnenia.fragment.BaseFragment;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.EducationLevel;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EducationLevelsFragment extends BaseFragment {

    View fragmentView;
    PreferenceManager preferenceManager;
    RecyclerView educationLevelsRecyclerView;
    /**
     * Holds the caller's own list object, so the sort also reorders it for the caller; must be
     * non-null by onResume.
     */
    List<EducationLevel> educationLevels;

    public static EducationLevelsFragment newInstance(){
        return new EducationLevelsFragment();
    }

    public void setEducationLevels(List<EducationLevel> educationLevels){
        this.educationLevels = educationLevels;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceManager = new PreferenceManager(Trabajosandroid.getAppContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(fragmentView == null){
            fragmentView = inflater.inflate(R.layout.fragment_education_levels, container, false);
        }
        fragmentTitle = "Nivel de estudio";
        educationLevelsRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.profesiones_recyclerview);
        // Set on every view creation, because the inflated view is retained and only the lookup
        // repeats.
        educationLevelsRecyclerView.setLayoutManager(new LinearLayoutManager(Trabajosandroid.getAppContext()));

        return fragmentView;
    }

    @Override
    public void onResume(){
        super.onResume();

        // The list is sorted and the adapter rebuilt on each resume, not only the first time.
        loadEducationLevelList();
    }

    private void loadEducationLevelList(){

        // String.compareTo orders by character code, so it is case-sensitive; a level with a null
        // name would throw.
        Collections.sort(educationLevels, new Comparator<EducationLevel>() {
            @Override
            public int compare(EducationLevel educationLevel1, EducationLevel educationLevel2) {
                return educationLevel1.getName().compareTo(educationLevel2.getName());
            }
        });

        // An empty list sets no adapter, so any earlier adapter stays in place.
        if(educationLevels.size() > 0){
            educationLevelsRecyclerView.setAdapter(new EducationLevelRecyclerViewAdapter(educationLevels));
        }
    }
}
