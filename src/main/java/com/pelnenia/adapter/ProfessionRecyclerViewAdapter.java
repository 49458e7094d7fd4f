/*
 * Shows professions in a RecyclerView with one header row per initial letter, and filters them by
 * a text query. The constructor appends the headers to the caller's list and sorts it in place.
 * Each header gets id -1 and its letter as the name. Binding styles a row as a header or as a
 * clickable profession according to its id. A click hands the profession to the hosting context,
 * which is cast to MainActivity and used as the ProfessionInterface. The filter builds a new list
 * and publishResults swaps it in.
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
import com.pelnenia.activity.MainActivity;
import com.pelnenia.interfaces.ProfessionInterface;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.Profession;
import com.pelnenia.utils.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProfessionRecyclerViewAdapter extends RecyclerView.Adapter<ProfessionRecyclerViewAdapter.ViewHolder> implements Filterable {

     Context mContext;

    ProfessionInterface pi;

    PreferenceManager preferenceManager;

    /**
     * The caller's list: it gains the headers and is sorted in place, so the caller sees both
     * changes.
     */
    private List<Profession> professionList;

    /**
     * Rows are bound from this list. It starts as the same object as professionList and is
     * replaced by publishResults.
     */
    private List<Profession> filteredProfessions;

    public ProfessionRecyclerViewAdapter(List<Profession> professionList) {
        this.professionList = professionList;
        addIndexItems();

        // Sorting runs after the headers are added, so TextUtils.compareStrings orders them
        // together with the profession names.
        Collections.sort(professionList, new Comparator<Profession>() {
            @Override
            public int compare(Profession f1, Profession f2) {
                return TextUtils.compareStrings(f1.getNameprofession(), f2.getNameprofession());
            }
        });
        this.filteredProfessions = professionList;
    }

    private void addIndexItems(){
        // añade a la lista un item índice por cada inicial de letra
        int size = professionList.size();
        Set<String> letters = new HashSet<>();
        // Adds one header for each initial letter, after removing accents and upper-casing, in
        // whatever order the names come. Example: Abogado, Árbitro, Barbero adds "A" and "B". The
        // size is read up front, so appended headers are never compared. An empty name makes
        // charAt throw.
        for(int i=0; i<size; i++){
            String nameI = Character.toString(TextUtils.removeDiacriticalMarks(professionList.get(i).getNameprofession()).charAt(0)).toUpperCase();
            if(letters.add(nameI)){
                // A header is a bare Profession with id -1 and its letter as the name. Binding and
                // filtering tell headers apart by that id.
                Profession indexProfession = new Profession();
                indexProfession.setNameprofession(nameI);
                indexProfession.setIdprofession(-1);
                professionList.add(indexProfession);
            }
        }
    }

    @Override
    public int getItemCount() {
        return filteredProfessions.size();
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

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.profession_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        // These are set from the parent on each holder creation. The cast to MainActivity throws
        // ClassCastException if the list is hosted by any other context.
        mContext = parent.getContext();
        pi = (MainActivity) mContext;
        preferenceManager = new PreferenceManager(mContext);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // There is no bounds check here, so the position must be below getItemCount, which reads
        // the same list.
        final Profession profession = filteredProfessions.get(position);
        // Text color, background and indent are reapplied on every bind, which undoes what a
        // header left on a recycled holder.
        holder.professionTitle.setText(profession.getNameprofession());
        holder.professionTitle.setTextColor(mContext.getResources().getColor(R.color.colorDarkGreyText));
        holder.professionTitle.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhitePrimary));
        holder.professionTitle.setPadding(80,15,15,15);

        // Any id of zero or below is drawn as a header, loses the click listener a recycled
        // holder may carry, and returns before the tag and click listener are set.
        if(profession.getIdprofession()<=0){
            holder.professionTitle.setTextColor(mContext.getResources().getColor(R.color.colorPrimaryBlue));
            holder.professionTitle.setPadding(50,15,15,15);
            holder.mRootView.setOnClickListener(null);
            return;
        }
        // The tag holds the numeric id. A new listener is made on each bind and captures the
        // profession bound now.
        holder.mRootView.setTag(profession.getIdprofession());
        holder.mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // action on view (when item clicked)
                pi.onProfessionSelected(profession);
            }
        });

    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // Runs on the filter's worker thread: the list the rows are bound from changes
                // only in publishResults, on the UI thread.
                List<Profession> result;
                // An empty query returns the full list object, headers included.
                if (charString.isEmpty()) {
                    result = professionList;
                }
                else{
                    List<Profession> filteredProfessionList = new ArrayList<>();
                    for(Profession profession: professionList){
                        // Rows with id -1 or below are skipped. The rest are matched against the
                        // lower-cased query with TextUtils.contains.
                        if(profession.getIdprofession()>-1){
                            if (TextUtils.contains(profession.getNameprofession(), charString.toLowerCase())) {
                                filteredProfessionList.add(profession);
                            }
                        }
                    }
                    result = filteredProfessionList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;

            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the shown list on the UI thread and redraws every row.
                filteredProfessions = (ArrayList<Profession>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    /**
     * Holds the title view and the row root, which receives the click listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView professionTitle;

        protected View mRootView;

        public ViewHolder(View view){
            super(view);
            professionTitle = view.findViewById(R.id.profession_title);

            mRootView = view;

        }
    }
}
