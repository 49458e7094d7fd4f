/*
 * Builds a two-section filter list. A header comes first, then one checkbox row per education
 * level, then a second header, then one row per work day. Ticked ids are kept in two string lists,
 * preloaded in the constructor from comma-separated preferences and returned as comma-joined
 * strings. clearSelection empties both lists and rebinds every row. getItemCount, getItemViewType
 * and onBindViewHolder must agree on the two extra header positions.
 */
package com.pelnenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.EducationLevel;
import com.pelnenia.model.WorkDay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterRecyclerViewAdapter extends RecyclerView.Adapter<FilterRecyclerViewAdapter.CustomViewHolder> {

    private List<EducationLevel> educationLevelList;
    private List<WorkDay> workDayList;
    /**
     * Ids of the ticked rows, one list per section; they stay empty when no saved filter exists.
     */
    List<String> selectedEducationLevelList = new ArrayList<>();
    List<String> selectedWorkDayList = new ArrayList<>();
    PreferenceManager preferenceManager;
    Context mContext;

    @Override
    public int getItemCount() {
        // Two extra rows for the headers. With 3 levels and 2 work days there are 7 rows: header
        // 0, levels 1 to 3, header 4, work days 5 and 6.
        return educationLevelList.size() + workDayList.size() + 2;
    }

    public FilterRecyclerViewAdapter(List<EducationLevel> educationLevelList, List<WorkDay> workDayList) {
        this.educationLevelList = educationLevelList;
        this.workDayList = workDayList;
        // Saved filters are read at construction, before any view context exists, through
        // Trabajosandroid.getAppContext().
        preferenceManager = new PreferenceManager(Trabajosandroid.getAppContext());
        // The empty-string check matters: splitting "" on "," yields one empty id, which would
        // make the list non-empty.
        if (preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_FILTER_EDUCATION_LEVELS) != null && !preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_FILTER_EDUCATION_LEVELS).equals("")) {
            // Stored selections are comma-separated ids, e.g. "1,4" gives ["1", "4"]. The copy can
            // grow and shrink as boxes are ticked.
            selectedEducationLevelList = new ArrayList<>(Arrays.asList(preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_FILTER_EDUCATION_LEVELS).split(",")));
        }
        if (preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_FILTER_WORKDAYS) != null && !preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_FILTER_WORKDAYS).equals("")) {
            selectedWorkDayList = new ArrayList<>(Arrays.asList(preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_FILTER_WORKDAYS).split(",")));
        }
    }

    @Override
    public void onViewDetachedFromWindow(CustomViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(CustomViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_item, parent, false);
        // Type 1 is a header and gets its own layout; the filter_item view inflated above is used
        // only for checkbox rows.
        if (viewType == 1) {
            final View viewHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_header, parent, false);
            return new FilterRecyclerViewAdapter.HeaderViewHolder(viewHeader);
        } else {
            final ItemViewHolder viewHolder = new ItemViewHolder(view);
            mContext = parent.getContext();
            return viewHolder;
        }
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {

        if (position == 0) {
            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            viewHolder.headerTitle.setText("Nivel de estudios");
        } else if (position > educationLevelList.size()) {
            if (position == (educationLevelList.size() + 1)) {
                HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
                viewHolder.headerTitle.setText("Jornada laboral");
            } else {
                // The index skips the levels and both headers. With 3 levels, position 5 maps to
                // work day 0.
                final WorkDay workDay = workDayList.get(position - educationLevelList.size() - 2);
                ItemViewHolder viewHolder = (ItemViewHolder) holder;
                viewHolder.itemTitle.setText(workDay.getName());
                viewHolder.mRootView.setTag(workDay.getId());
                bindCheckbox(viewHolder.itemCheckbox, selectedWorkDayList, workDay.getId());
            }
        } else {
            // Only the first header precedes the levels, so position 1 maps to level 0.
            final EducationLevel educationLevel = educationLevelList.get(position - 1);
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            viewHolder.itemTitle.setText(educationLevel.getName());
            viewHolder.mRootView.setTag(educationLevel.getLevelId());
            bindCheckbox(viewHolder.itemCheckbox, selectedEducationLevelList, educationLevel.getLevelId());
        }

    }

    /**
     * The ticks live in the two selection lists, not in the rows, so rows off screen keep theirs
     * and the filter screen reads them all.
     */
    private void bindCheckbox(CheckBox checkbox, final List<String> selected, final String id) {
        // The old listener is removed before setChecked. Otherwise restoring a recycled row's tick
        // would fire the previous row's listener and change that row's list.
        checkbox.setOnCheckedChangeListener(null);
        checkbox.setChecked(selected.contains(id));
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Removing before adding keeps each id in the list at most once, even if the same
                // state is reported twice.
                selected.remove(id);
                if (isChecked) {
                    selected.add(id);
                }
            }
        });
    }

    public String getSelectedEducationLevels() {
        // For example, ["1", "4"] gives "1,4", matching the format the constructor splits; an
        // empty list gives "".
        return TextUtils.join(",", selectedEducationLevelList);
    }

    public String getSelectedWorkDays() {
        return TextUtils.join(",", selectedWorkDayList);
    }

    /**
     * Emptying the lists alone would leave visible boxes ticked; notifyDataSetChanged rebinds them
     * so bindCheckbox unticks them.
     */
    public void clearSelection() {
        selectedEducationLevelList.clear();
        selectedWorkDayList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // 1 marks the two header positions and 2 every checkbox row; onCreateViewHolder tests only
        // for 1.
        return (position == 0 || position == (educationLevelList.size() + 1)) ? 1 : 2;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        public CustomViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ItemViewHolder extends CustomViewHolder {
        public TextView itemTitle;
        public View mRootView;
        public CheckBox itemCheckbox;

        public ItemViewHolder(View view) {
            super(view);
            this.itemTitle = view.findViewById(R.id.filter_item_text);
            itemCheckbox = view.findViewById(R.id.filter_checkbox);
            this.mRootView = view;
        }
    }

    public class HeaderViewHolder extends CustomViewHolder {
        public TextView headerTitle;
        protected View mRootView;

        public HeaderViewHolder(View view) {
            super(view);
            this.headerTitle = view.findViewById(R.id.filter_header_text);
            this.mRootView = view;
        }
    }
}
