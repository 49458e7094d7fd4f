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
import com.pelnenia.interfaces.StateInterface;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.State;
import com.pelnenia.utils.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StateRecyclerViewAdapter extends RecyclerView.Adapter<StateRecyclerViewAdapter.ViewHolder> implements Filterable {

    Context mContext;
    PreferenceManager preferenceManager;
    private List<State> stateList;
    private List<State> filteredStates;
    StateInterface stateInterface;
    //This item will be added on the top of the states list.
    private State allStatesItem = null;


    /**
     * Changes the caller's list in place: it removes the leading item, appends group items, sorts,
     * and reinserts the leading item. The filtered list starts as that same list.
     */
    public StateRecyclerViewAdapter(List<State> states){
        stateList = states;
        //Get "all the states item" at the top of the list. If it exists.
        if(stateList.size() > 0 && stateList.get(0).getIdstate() == 0){
            allStatesItem = stateList.remove(0);
        }
        addIndexItems();
        //We sort items depending on their Name
        Collections.sort(stateList, new Comparator<State>() {
            @Override
            public int compare(final State object1, final State object2) {
                return TextUtils.compareStrings(object1.getNamestate(), object2.getNamestate());
            }
        });
        //If it was present, we put it back on top.
        if(allStatesItem != null){
            stateList.add(0, allStatesItem);
        }

        filteredStates = stateList;
    }

    /**
     * Appends one group item (id -1, named by the upper-case initial) for each initial letter
     * after removeDiacriticalMarks, in whatever order the names come. For example, "Ávila" and
     * "Burgos" add "A" and "B". Group items start at the end, and only the later sort moves them
     * among the states. Each name must be non-empty after stripping, or charAt(0) throws.
     */
    private void addIndexItems(){
        int statesSize = stateList.size();
        Set<String> initials = new HashSet<>();
        for (int i=0; i< statesSize ; i++) {
            String currentChar =
                    Character.toString(TextUtils.removeDiacriticalMarks(stateList.get(i).getNamestate()).charAt(0)).toUpperCase();
            if (initials.add(currentChar)) {
                // First item with this initial character. New group.
                State groupItem = new State(-1, currentChar);
                stateList.add(groupItem);
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView stateTitle;
        protected View mRootView;

        public ViewHolder(View view) {
            super(view);
            stateTitle = (TextView) view.findViewById(R.id.state_name);
            mRootView = view;
        }
    }

    @Override
    public int getItemCount() {
        return this.filteredStates.size();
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
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.state_item, parent, false);
        StateRecyclerViewAdapter.ViewHolder viewHolder = new StateRecyclerViewAdapter.ViewHolder(v);
        // The context comes from the parent and must implement StateInterface. Binding reads
        // mContext, so it relies on a holder having been created first.
        mContext = parent.getContext();
        stateInterface = (StateInterface) mContext;
        preferenceManager = new PreferenceManager(mContext);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        //Ignore positions that are no longer in the filtered list.
        if(filteredStates.size()<=position){
            return;
        }
        final State state = filteredStates.get(position);
        holder.stateTitle.setText(state.getNamestate());
        // Colour and padding are set on every bind because a holder may move between group and
        // state rows. Padding is in pixels, and group rows are indented less.
        holder.stateTitle.setTextColor(mContext.getResources().getColor(R.color.colorDarkGreyText));
        holder.stateTitle.setPadding(80,15,15,15);
        if(state.getIdstate() < 0){
            //When state.getIdstate() == -1 is our indexed item.
            //Set this object to not able to be clicke on indexed item.
            holder.mRootView.setOnClickListener(null);
            holder.stateTitle.setTextColor(mContext.getResources().getColor(R.color.colorPrimaryBlue));
            holder.stateTitle.setPadding(50,15,15,15);
        }else {
            holder.mRootView.setTag(state.getIdstate());
            holder.mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stateInterface.onStateSelected(state);
                }
            });
        }
    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Group items (id -1) are left out of search results, and an empty query restores
                // the full list including them. Only the query is lower-cased before matching.
                // Runs on the filter's worker thread: filteredStates changes only in publishResults.
                String charString = charSequence.toString();
                List<State> result;
                if (charString.isEmpty()) {
                    result = stateList;
                } else {
                    ArrayList<State> filteredList = new ArrayList<>();
                    for (State currentState : stateList) {
                        if(currentState.getIdstate() > -1){
                            if (TextUtils.contains(currentState.getNamestate(), charString.toLowerCase())) {
                                filteredList.add(currentState);
                            }
                        }

                    }
                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                filteredStates = (ArrayList<State>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

}
