/*
 * Builds a fixed six-row form inside a RecyclerView for entering or editing one education entry.
 * Row 0 opens a level chooser, rows 1 and 2 are text fields, row 3 is a switch and rows 4 and 5
 * are year pickers. getItemViewType maps each position to a view type, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder fills each row from the Education passed in when
 * isEditing is true. setSelectedEducationLevel stores a chosen level whose id decides whether row
 * 1 is shown. The switch reaches the end-year row through the RecyclerView captured during view
 * creation, and picked years stay on each date holder.
 */
package com.pelnenia.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenia.R;
import com.pelnenia.activity.EducationLevelsActivity;
import com.pelnenia.activity.TunnelEducationActivity;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.Education;
import com.pelnenia.model.EducationLevel;
import com.pelnenia.utils.MonthYearPicker;

import java.util.Calendar;
import java.util.List;

public class TunnelEducationRecyclerViewAdapter extends RecyclerView.Adapter<TunnelEducationRecyclerViewAdapter.CustomViewHolder> {

    /**
     * Set from the parent in onCreateViewHolder, so it is null until the first holder is created.
     * It is cast to TunnelEducationActivity to launch the level list and the year picker.
     */
    Context mContext;

    /**
     * View types returned by getItemViewType; onCreateViewHolder picks a layout and holder class
     * for each of them.
     */
    private static final int TYPE_EDUCATION_SPINNER = 1;
    private static final int TYPE_EDUCATION_ITEM = 2;
    private static final int TYPE_EDUCATION_SWITCH = 3;
    private static final int TYPE_EDUCATION_DATE_CALENDAR = 4;
    /**
     * RecyclerView this adapter fills, taken from the parent in onCreateViewHolder; the switch
     * listener uses it to find the end-year row's holder.
     */
    RecyclerView rv;
    /**
     * Entry whose values fill the rows; it is read only when isEditing is true.
     */
    Education education = null;
    List<EducationLevel> educationLevels;
    /**
     * When non-null, its name is shown in row 0 instead of the edited entry's stored level name.
     */
    EducationLevel selectedEducationLevel;
    boolean isEditing = false;
    /**
     * Level id as a string that decides whether row 1 is shown; filled either from the edited
     * entry in onBindViewHolder or by setSelectedEducationLevel.
     */
    String selectedEducationId;

    PreferenceManager preferenceManager;

    /**
     * Leaves education and educationLevels null and isEditing false, so every row binds empty with
     * its default state.
     */
    public TunnelEducationRecyclerViewAdapter() {
    }

    /**
     * For a new entry: isEditing stays false, so no row reads education.
     */
    public TunnelEducationRecyclerViewAdapter(List<EducationLevel> educationLevels) {
        this.educationLevels = educationLevels;
    }

    /**
     * For editing: with isEditing true, the rows fill from education's name, place, level, dates
     * and getActually().
     */
    public TunnelEducationRecyclerViewAdapter(Education education, boolean isEditing, List<EducationLevel> educationLevels) {
        this.education = education;
        this.isEditing = isEditing;
        this.educationLevels = educationLevels;
    }

    @Override
    public void onViewDetachedFromWindow(TunnelEducationRecyclerViewAdapter.CustomViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(TunnelEducationRecyclerViewAdapter.CustomViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public TunnelEducationRecyclerViewAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each call overwrites rv, mContext and preferenceManager with values from the same
        // parent.
        rv = (RecyclerView) parent;
        // This item layout is inflated first and kept for TYPE_EDUCATION_ITEM and for any view
        // type not listed; the other types inflate their own layout in its place.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.curriculum_experience_item, parent, false);
        mContext = parent.getContext();
        preferenceManager = new PreferenceManager(mContext);

        switch (viewType) {
            case TYPE_EDUCATION_ITEM:
                return new ItemViewHolder(view);
            case TYPE_EDUCATION_SPINNER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.curriculum_education_spinner_item, parent, false);
                return new SpinnerViewHolder(view);
            case TYPE_EDUCATION_SWITCH:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.curriculum_experience_switch_item, parent, false);
                return new SwitchViewHolder(view);
            case TYPE_EDUCATION_DATE_CALENDAR:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.curriculum_experience_date_item, parent, false);
                return new DateCalendarViewHolder(view);
        }

        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TunnelEducationRecyclerViewAdapter.CustomViewHolder holder, int position) {

        // Title and content start empty, so a row with no stored value shows only its hint.
        String title = "";
        String content = "";

        int viewType = getItemViewType(position);

        // While editing, this fills selectedEducationId from the edited education's level on the first
        // bind that finds it unset, where an empty string counts as unset. Once it holds a value,
        // nothing shown here changes it.
        if ((selectedEducationId == null || selectedEducationId.equals("")) && isEditing) {
            if (education != null) {
                selectedEducationId = String.valueOf(education.getLevel());
            }
        }

        switch (viewType) {
            case TYPE_EDUCATION_ITEM: {
                // A holder last bound as the hidden name row gets its visibility and height back
                // first, so the place row, or a name row shown now, can be seen.
                ((ItemViewHolder) holder).mRootView.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).mRootView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                switch (position) {
                    case 1:
                        // Row 1 starts hidden and becomes visible only once a level id is known
                        // and it is neither "6" nor "7". When editing, its text is filled even
                        // while the row stays hidden.
                        title = mContext.getString(R.string.curriculum_education_name);
                        ((ItemViewHolder) holder).itemContent.setHint(R.string.education_title_hint);
                        ((ItemViewHolder) holder).mRootView.setVisibility(View.GONE);
                        if (selectedEducationId != null) {
                            if (!selectedEducationId.equals("6") && !selectedEducationId.equals("7")) {
                                ((ItemViewHolder) holder).mRootView.setVisibility(View.VISIBLE);
                            }
                            if (isEditing) {
                                if (education != null) {
                                    content = (education.getName());
                                }
                            }
                        }
                        // Besides GONE, the height is set to 0 so the hidden row takes no height;
                        // the WRAP_CONTENT reset at the top of this case undoes it on a later
                        // bind.
                        if (((ItemViewHolder) holder).mRootView.getVisibility() == View.GONE) {
                            ViewGroup.LayoutParams params = ((ItemViewHolder) holder).mRootView.getLayoutParams();
                            params.height = 0;
                            ((ItemViewHolder) holder).mRootView.setLayoutParams(params);
                        }
                        break;
                    case 2:
                        // Row 2 is always visible; when editing it shows the stored place.
                        title = mContext.getString(R.string.curriculum_education_company);
                        ((ItemViewHolder) holder).itemContent.setHint(R.string.education_place_hint);
                        if (isEditing) {
                            if (education != null) {
                                content = (education.getPlace());
                            }
                        }
                        break;
                }
                ((ItemViewHolder) holder).itemTitle.setText(title);
                ((ItemViewHolder) holder).itemContent.setText(content);
            }
            break;
            case TYPE_EDUCATION_SWITCH: {
                // The switch is off only when editing a non-null entry whose getActually() is
                // below 1, for example 0; in every other case it is on. Row 5 is visible in
                // exactly that same case, so the two start out in step.
                if (isEditing) {
                    if (education != null && education.getActually() < 1) {
                        ((SwitchViewHolder) holder).optionSwitch.setChecked(false);
                    } else {
                        ((SwitchViewHolder) holder).optionSwitch.setChecked(true);
                    }
                } else {
                    ((SwitchViewHolder) holder).optionSwitch.setChecked(true);
                }
                ((SwitchViewHolder) holder).optionTitle.setText(mContext.getString(R.string.curriculum_education_switch_title));
                ((SwitchViewHolder) holder).optionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // Position 5 is always a date row, so the cast holds. The call returns
                        // null when that row has no holder laid out, and then nothing changes; the
                        // switch state is kept only in the switch view.
                        DateCalendarViewHolder dateCalendarHolder = (DateCalendarViewHolder) rv.findViewHolderForAdapterPosition(5);
                        if (dateCalendarHolder != null && dateCalendarHolder.mRootView != null) {
                            if (isChecked) {
                                dateCalendarHolder.mRootView.setVisibility(View.GONE);
                            } else {
                                dateCalendarHolder.mRootView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
            break;
            case TYPE_EDUCATION_DATE_CALENDAR: {

                // The picker starts at the current year unless an edited entry supplies one.
                int year = Calendar.getInstance().get(Calendar.YEAR);
                ((DateCalendarViewHolder) holder).itemContent.setHint(R.string.date_selector_hint);

                switch (position) {
                    case 4:
                        // Row 4 shows the stored start year as a plain number, for example "2015",
                        // and the picker starts there.
                        title = mContext.getString(R.string.curriculum_education_start_date);
                        if (isEditing) {
                            if (education != null) {
                                content = String.valueOf(education.getStartYear());
                                year = education.getStartYear();
                            }
                        }
                        break;
                    case 5:
                        // Row 5 is first reset to visible, because a recycled holder may have been
                        // hidden, and is then hidden unless editing a non-null entry with
                        // getActually() of 0 or less; only then is the end year shown and used as
                        // the picker's start.
                        title = mContext.getString(R.string.curriculum_education_end_date);
                        ((DateCalendarViewHolder) holder).mRootView.setVisibility(View.VISIBLE);
                        if (isEditing) {
                            if (education != null) {
                                if (education.getActually() > 0) {
                                    ((DateCalendarViewHolder) holder).mRootView.setVisibility(View.GONE);
                                } else {
                                    content = String.valueOf(education.getEndYear());
                                    year = education.getEndYear();
                                }
                            } else {
                                ((DateCalendarViewHolder) holder).mRootView.setVisibility(View.GONE);
                            }
                        } else {
                            ((DateCalendarViewHolder) holder).mRootView.setVisibility(View.GONE);
                        }
                        break;
                }
                ((DateCalendarViewHolder) holder).itemTitle.setText(title);
                ((DateCalendarViewHolder) holder).itemContent.setText(content);

                ((DateCalendarViewHolder) holder).year = String.valueOf(year);

                // Fixed at bind time, so reopening the picker starts at the bound year, not at a
                // year picked since.
                final int finalYear = year;
                ((DateCalendarViewHolder) holder).mRootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // mContext must be a TunnelEducationActivity or this cast throws
                        // ClassCastException.
                        final MonthYearPicker myp = new MonthYearPicker((TunnelEducationActivity) mContext);
                        // On confirm, the row shows the picker's month short name and year joined
                        // by "/", but only the year is stored on the holder.
                        myp.build(0, finalYear, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((DateCalendarViewHolder) holder).itemContent.setText(myp.getSelectedMonthShortName() + "/" + myp.getSelectedYear());
                                ((DateCalendarViewHolder) holder).year = String.valueOf(myp.getSelectedYear());
                            }
                        }, null);
                        myp.show();
                    }
                });
            }
            break;
            case TYPE_EDUCATION_SPINNER: {
                ((SpinnerViewHolder) holder).itemTitle.setText(mContext.getString(R.string.curriculum_education_level));
                ((SpinnerViewHolder) holder).itemContent.setHint(R.string.education_level_hint);
                ((SpinnerViewHolder) holder).mRootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showEducationLevelsActivity();
                    }
                });
                if (selectedEducationLevel != null) {
                    ((SpinnerViewHolder) holder).itemContent.setText(selectedEducationLevel.getName());
                } else if (isEditing) {
                    ((SpinnerViewHolder) holder).itemContent.setText(education.getLevelname());
                }
            }
            break;
        }
    }

    public void showEducationLevelsActivity() {
        // Starts EducationLevelsActivity for a result under K_EDUCATION_LEVEL_SELECT_RESULT; the
        // result is delivered to the activity cast here, so mContext must be a
        // TunnelEducationActivity.
        Intent intent = new Intent(mContext, EducationLevelsActivity.class);
        ((TunnelEducationActivity) mContext).startActivityForResult(intent, AppConstants.K_EDUCATION_LEVEL_SELECT_RESULT);
    }

    /**
     * This does not notify the adapter. Row 0 only shows the new level, and row 1 follows its id,
     * after they are bound again.
     */
    public void setSelectedEducationLevel(EducationLevel selectedEducationLevel) {
        // The level must not be null, since getLevelId is called on it. Its id replaces any id
        // taken from the edited entry.
        this.selectedEducationLevel = selectedEducationLevel;
        this.selectedEducationId = selectedEducationLevel.getLevelId();
    }

    /**
     * Always six rows regardless of data; these positions must match getItemViewType and the
     * position switches in onBindViewHolder.
     */
    @Override
    public int getItemCount() {
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the level row, 3 the switch, 4 and 5 the dates; 1, 2 and any other
        // position fall through to TYPE_EDUCATION_ITEM.
        if (position == 0) {
            return TYPE_EDUCATION_SPINNER;
        } else if (position == 3) {
            return TYPE_EDUCATION_SWITCH;
        } else if (position == 4 || position == 5) {
            return TYPE_EDUCATION_DATE_CALENDAR;
        }
        return TYPE_EDUCATION_ITEM;
    }

    /**
     * Shared base so one adapter can return four holder types; onBindViewHolder casts to the
     * subclass that the position's view type selects.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        public CustomViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Used for rows 1 and 2; mRootView is the whole row, whose visibility and height row 1
     * changes.
     */
    public class ItemViewHolder extends CustomViewHolder {
        public TextView itemTitle;
        public EditText itemContent;
        public View mRootView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemTitle = (TextView) itemView.findViewById(R.id.item_title);
            this.itemContent = (EditText) itemView.findViewById(R.id.item_content);
            mRootView = itemView;
        }
    }

    /**
     * Used for row 3 only; the switch's listener is replaced on every bind.
     */
    public class SwitchViewHolder extends CustomViewHolder {
        public TextView optionTitle;
        public SwitchCompat optionSwitch;
        public View mRootView;

        public SwitchViewHolder(View itemView) {
            super(itemView);
            this.optionTitle = (TextView) itemView.findViewById(R.id.option_title);
            this.optionSwitch = (SwitchCompat) itemView.findViewById(R.id.option_switch);
            mRootView = itemView;
        }
    }

    /**
     * Used for row 0; its content is a plain TextView filled only from the chosen or stored level.
     */
    public class SpinnerViewHolder extends CustomViewHolder {
        public TextView itemTitle;
        public TextView itemContent;
        public View mRootView;

        public SpinnerViewHolder(View itemView) {
            super(itemView);
            this.itemTitle = (TextView) itemView.findViewById(R.id.item_title);
            this.itemContent = (TextView) itemView.findViewById(R.id.item_content);
            mRootView = itemView;
        }
    }

    /**
     * Used for rows 4 and 5. The public year holds the row's value as a string, set at bind and on
     * picker confirm; nothing in this adapter reads it back.
     */
    public class DateCalendarViewHolder extends CustomViewHolder {
        public TextView itemTitle;
        public String year;
        public TextView itemContent;
        public View mRootView;

        public DateCalendarViewHolder(View itemView) {
            super(itemView);
            this.itemTitle = (TextView) itemView.findViewById(R.id.item_title);
            this.itemContent = (TextView) itemView.findViewById(R.id.item_content);
            mRootView = itemView;
        }
    }

}
