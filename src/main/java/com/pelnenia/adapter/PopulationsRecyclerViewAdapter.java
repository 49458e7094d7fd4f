/*
 * Shows a list of cities in a RecyclerView, mixing in one header row per initial letter, and
 * narrows the list by a text query. The constructor appends the headers to the caller's list and
 * sorts that list in place. The full list and the shown list then start as the same object.
 * Headers carry the id "-1": binding draws them in blue with no click, and filtering drops them.
 * Each row hands the tapped city to the hosting context through PopulationInterface, so that
 * context must implement it.
 */
package com.pelnenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenia.R;
import com.pelnenia.interfaces.PopulationInterface;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.Population;
import com.pelnenia.utils.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PopulationsRecyclerViewAdapter extends RecyclerView.Adapter<PopulationsRecyclerViewAdapter.ViewHolder> implements Filterable {

    Context mContext;

    PopulationInterface pi;

    PreferenceManager preferenceManager;

    /**
     * The caller's list, changed in place: headers are appended and everything is sorted, so the
     * caller sees both changes.
     */
    private List<Population> populationList;

    /**
     * Rows are bound from this list. It is either populationList itself or the filtered list set
     * by publishResults.
     */
    private List<Population> filteredPopulations;
    private Population allPopulationItem = null;

    public PopulationsRecyclerViewAdapter(List<Population> populationList) {
        this.populationList = populationList;
        addIndexItems();

        // Sorting runs after the headers are added, so TextUtils.compareStrings orders them
        // together with the city names.
        Collections.sort(this.populationList, new Comparator<Population>() {
            @Override
            public int compare(Population f1, Population f2) {
                return TextUtils.compareStrings(f1.getNameCity(), f2.getNameCity());
            }
        });

        if(allPopulationItem != null) {
            this.populationList.add(0, allPopulationItem);
        }
        // This shares the same object, so until a query is published the shown list is the full
        // one.
        this.filteredPopulations = this.populationList;
    }

    private void addIndexItems(){
        // pongo en la lista los item índices de cada inicial de letra
        int size = populationList.size();
        Set<String> letters = new HashSet<>();
        // Adds one header for each initial letter, ignoring accents and case, in whatever order
        // the names come. Example: Ávila, Almería, Burgos adds "A" and "B". The size is read
        // first, so appended headers are never compared. A name with no characters makes charAt
        // throw.
        for(int i=0; i<size; i++){
            String nameI = Character.toString(TextUtils.removeDiacriticalMarks(populationList.get(i).getNameCity()).charAt(0)).toUpperCase();
            if(letters.add(nameI)){
                Population indexPopulation = new Population("-1", nameI);
                populationList.add(indexPopulation);
            }
        }
    }

    @Override
    public int getItemCount() {
        return filteredPopulations.size();
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }


    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.state_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        // The context, listener and preferences are taken from the parent each time a holder is
        // created. The cast throws ClassCastException if the context does not implement
        // PopulationInterface.
        mContext = parent.getContext();
        pi = (PopulationInterface) mContext;
        preferenceManager = new PreferenceManager(mContext);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // A position past the end of the shown list leaves the holder untouched instead of
        // throwing.
        if(filteredPopulations.size()<=position){
            return;
        }
        final Population population = filteredPopulations.get(position);
        // Every row is first reset to the city style, because a recycled holder may have shown a
        // header.
        holder.populationTitle.setText(population.getNameCity());
        holder.populationTitle.setTextColor(mContext.getResources().getColor(R.color.colorDarkGreyText));
        holder.populationTitle.setPadding(80,15,15,15);

        // colores de los índices
        if(population.getIdCity().compareTo("-1")==0){
            holder.populationTitle.setTextColor(mContext.getResources().getColor(R.color.colorPrimaryBlue));
            holder.populationTitle.setPadding(50,15,15,15);
            // This drops any click listener left from a city row this holder showed before.
            holder.mRootView.setOnClickListener(null);
            return;
        }
        // on click para los demás elementos
        holder.mRootView.setTag(population.getIdCity());
        holder.mRootView.setOnClickListener(view -> pi.onPopulationsSelected(population));
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // An empty query restores the full list with headers. Any other query drops
                // headers and keeps names containing the lower-cased query. This runs on the
                // filter's worker thread, so filteredPopulations changes only in publishResults.
                List<Population> result;
                if (charString.isEmpty()) {
                    // An empty query returns the full list object, headers included.
                    result = populationList;
                }
                else{
                    List<Population> filteredPopulationList = new ArrayList<>();
                    for(Population population: populationList){
                        if(population.getIdCity().compareTo("-1") != 0) {
                            // comprueba si el término de búsqueda coincide con el nombre
                            if (TextUtils.contains(population.getNameCity(), charString.toLowerCase())) {
                                filteredPopulationList.add(population);
                            }
                        }
                    }
                    result = filteredPopulationList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;

            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swaps the shown list on the UI thread and redraws every row, so positions are
                // rebuilt from the new list.
                filteredPopulations = (ArrayList<Population>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    /**
     * Holds the name view and the row root, which receives the click listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView populationTitle;

        protected View mRootView;

        public ViewHolder(View view){
            super(view);
            populationTitle = view.findViewById(R.id.state_name);
            mRootView = view;

        }
    }
}
