/*
 * Provides a searchable country picker whose list has three parts: up to four countries kept at
 * the top in source order, then the remaining countries mixed with one letter row per initial, all
 * sorted by name. The constructor builds that list once; getFilter narrows it into
 * filteredCountries, which getItemCount and onBindViewHolder read. Letter rows carry id -1 and
 * take no clicks, while tapping a country reports it to the host, which must implement
 * CountryInterface. The leading countries get a grey background while they stay at the top, and
 * the preselected id is drawn in blue.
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
import com.pelnenia.interfaces.CountryInterface;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.Country;
import com.pelnenia.utils.CountryUtils;
import com.pelnenia.utils.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class CountryRecyclerViewAdapter extends RecyclerView.Adapter<CountryRecyclerViewAdapter.ViewHolder> implements Filterable {

    Context mContext;
    private List<Country> countriesList;
    /**
     * Holds the countries lifted off the front of the source list, so sorting and letter rows
     * leave them alone.
     */
    private ArrayList<Country> highlightedCountries = new ArrayList<>();

    /**
     * Starts as the same list object as countriesList, not a copy; a filter replaces the
     * reference.
     */
    private List<Country> filteredCountries;
    CountryInterface ci;
    PreferenceManager preferenceManager;
    private HashMap<String, Integer> mapIndex;

    /**
     * 0 means no country is preselected; the one-argument constructor passes it.
     */
    int selectedIdCountry = 0;

    public CountryRecyclerViewAdapter(boolean showUnavailable, int idCountry) {

        if (showUnavailable) {
            countriesList = CountryUtils.getAllCountries();
        } else {
            countriesList = CountryUtils.getCountries();
        }


        int count = countriesList.size();

        // Math.min keeps a list shorter than four from throwing: with two countries both become
        // highlighted and nothing remains to sort.
        for (int i=0; i < Math.min(4, count); i++) {
            Country country = countriesList.remove(0);
            highlightedCountries.add(country);
        }

        // Letter rows come from the remaining countries only, so an initial found just among the
        // top four gets no row.
        addIndexItems();

        // Letter rows are sorted in the same pass as the names, so their place comes from
        // TextUtils.compareStrings alone.
        Collections.sort(countriesList, new Comparator<Country>() {
            @Override
            public int compare(Country country1, Country country2) {
                return TextUtils.compareStrings(country1.getNamecountry(), country2.getNamecountry());
            }
        });

        // Inserting at 0 from the last highlighted to the first restores their order: for h0 to
        // h3, h3 goes in first and h0 last, leaving h0, h1, h2, h3 on top.
        for (int i=highlightedCountries.size()-1; i>=0; i--) {
            Country country = highlightedCountries.get(i);
            countriesList.add(0, country);

        }


        selectedIdCountry = idCountry;

        filteredCountries = countriesList;
    }

    public CountryRecyclerViewAdapter(boolean showUnavailable) {
        this(showUnavailable, 0);
    }

    private void addIndexItems() {

        int count = countriesList.size();
        String firstLetter;
        Set<String> letters = new HashSet<>();

        // count is taken before any index row is appended, so appended rows are never compared.
        // Names must be non-empty or charAt(0) throws. One row is appended for each initial, in
        // whatever order the names come; for A, A, B, C it appends "A", "B" and "C".
        for (int i = 0; i < count; i++) {
            // Diacritics are stripped before taking the initial, so a name starting with an
            // accented letter shares the plain letter's row.
            firstLetter = Character.toString(TextUtils.removeDiacriticalMarks(countriesList.get(i).getNamecountry()).charAt(0)).toUpperCase();

            if (letters.add(firstLetter)) {
                Country country = new Country();
                country.setNamecountry(firstLetter);
                country.setIdcountry(-1);
                countriesList.add(country);
            }
        }

    }


    @Override
    public int getItemCount() {
        return filteredCountries.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.profession_item, parent, false);
        ViewHolder vh = new ViewHolder(view);

        mContext = parent.getContext();
        // Throws ClassCastException unless the context implements CountryInterface.
        ci = ((CountryInterface) mContext);
        preferenceManager = new PreferenceManager(mContext);

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Country country = filteredCountries.get(position);
        holder.countryTitle.setText(country.getNamecountry());

        // Colour, background, padding and separator are reset on every bind because a recycled
        // holder may have shown a letter row or a highlighted one.
        holder.countryTitle.setTextColor(mContext.getResources().getColor(R.color.colorDarkGreyText));
        holder.countryTitle.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhitePrimary));
        holder.countryTitle.setPadding(80,25,25,25);

        holder.indexSeparator.setVisibility(View.GONE);

        // Ids of 0 or less are treated as index rows: blue, less indented, and without the click
        // listener a recycled holder may carry. Only the "A" row shows the separator.
        if (country.getIdcountry() <= 0) {
            holder.mRootView.setOnClickListener(null);
            holder.countryTitle.setTextColor(mContext.getResources().getColor(R.color.colorPrimaryBlue));
            holder.countryTitle.setPadding(50,25,25,25);
            if (holder.countryTitle.getText().toString().equals("A")) {
                holder.indexSeparator.setVisibility(View.VISIBLE);
            }
        } else {
            if (selectedIdCountry != 0) {
                if (country.getIdcountry() == selectedIdCountry) {
                    holder.countryTitle.setTextColor(mContext.getResources().getColor(R.color.colorPrimaryBlue));
                }
            }

            holder.mRootView.setTag(country.getIdcountry());

            holder.mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ci.onCountrySelected(country);

                }
            });
        }

        if (isHighlightedCountry(position)) {
            holder.countryTitle.setBackgroundColor(mContext.getResources().getColor(R.color.color_grey_background));
        }


    }

    private boolean isHighlightedCountry(int position) {
        // Both tests are needed after filtering: a result row at position 1 whose country sits at
        // index 9 of the full list stays white. indexOf scans the full list and compares with
        // Country's equals.
        return (position < 4) && (countriesList.indexOf(filteredCountries.get(position)) < 4);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // constraint must not be null. The query is lowercased before matching.
                // Runs on the filter's worker thread: filteredCountries changes only in publishResults.
                String charString = constraint.toString();
                List<Country> result;
                // An empty query restores the full list, letter rows included, as the same object.
                if (charString.isEmpty()) {
                    result = countriesList;

                } else {
                    List<Country> filteredList = new ArrayList<>();
                    for (Country country : countriesList) {
                        // Letter rows carry id -1 and fail this test; countries with id 0 or more
                        // are matched by name.
                        if (country.getIdcountry() > -1) {  //index rows can not be filtered and displayed
                            if (TextUtils.contains(country.getNamecountry(), charString.toLowerCase()))
                                filteredList.add(country);
                        }
                    }
                    result = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast expects an ArrayList; the non-empty branch always builds one, while the
                // empty branch passes countriesList itself.
                filteredCountries = (ArrayList<Country>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Reuses the profession_item layout; index_margin is the separator made visible only on the A
     * row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        protected View mRootView;

        public TextView countryTitle;
        protected View indexSeparator;


        public ViewHolder(View view) {
            super(view);

            countryTitle = (TextView) view.findViewById(R.id.profession_title);
            indexSeparator = view.findViewById(R.id.index_margin);

            mRootView = view;
        }
    }
}
