/*
 * Builds a fixed five-row form inside a RecyclerView for one work experience. Rows 0 and 1 are
 * text fields for job and company, row 2 is a switch and rows 3 and 4 are month-year pickers.
 * getItemViewType maps positions to three view types, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills the rows from the Experience given when isEditing is true.
 * The switch shows or hides the end-date row by looking it up at position 4 through the
 * RecyclerView kept from view creation. Each date holder keeps its month, 1 to 12, and its year as
 * strings.
 */
package com.pelnenia.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenia.R;
import com.pelnenia.activity.TunnelExperienceActivity;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.Experience;
import com.pelnenia.utils.DateUtils;
import com.pelnenia.utils.MonthYearPicker;

import java.util.Calendar;

public class TunnelExperienceRecyclerViewAdapter extends RecyclerView.Adapter<TunnelExperienceRecyclerViewAdapter.CustomViewHolder>{

    /**
     * Set from the parent in onCreateViewHolder and cast to TunnelExperienceActivity when a date
     * picker opens.
     */
    Context mContext;


    private static final int TYPE_EXPERIENCE_ITEM = 1;
    private static final int TYPE_EXPERIENCE_SWITCH = 2;
    private static final int TYPE_EXPERIENCE_DATE_CALENDAR = 3;
    /**
     * Taken from the parent in onCreateViewHolder; the switch listener uses it to reach row 4.
     */
    RecyclerView rv;
    /**
     * Read only when isEditing is true; each read also checks it for null.
     */
    Experience experience = null;
    boolean isEditing = false;

    PreferenceManager preferenceManager;

    /**
     * Leaves experience null and isEditing false, so rows show hints, the switch is on and the end
     * date is hidden.
     */
    public TunnelExperienceRecyclerViewAdapter() {
    }

    public TunnelExperienceRecyclerViewAdapter(Experience experience, boolean isEditing) {
        this.experience = experience;
        this.isEditing = isEditing;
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

        // Each call overwrites rv, mContext and preferenceManager with values from the same
        // parent.
        rv = (RecyclerView) parent;
        // Kept for TYPE_EXPERIENCE_ITEM and any unknown type; the other types inflate their own
        // layout in its place.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.curriculum_experience_item, parent, false);
        mContext = parent.getContext();
        preferenceManager = new PreferenceManager(mContext);

        switch (viewType) {
            case TYPE_EXPERIENCE_ITEM:
                return new ItemViewHolder(view);
            case TYPE_EXPERIENCE_SWITCH:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.curriculum_experience_switch_item, parent, false);
                return new SwitchViewHolder(view);
            case TYPE_EXPERIENCE_DATE_CALENDAR:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.curriculum_experience_date_item, parent, false);
                return new DateCalendarViewHolder(view);
        }

        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {

        String title = "";
        String content = "";

        int viewType = getItemViewType(position);

        switch (viewType) {
            case TYPE_EXPERIENCE_ITEM:
            {
                // Position 0 is the job and 1 the company; any other position with this type
                // leaves the title and content empty.
                switch (position) {
                    case 0:
                        title = mContext.getString(R.string.curriculum_experience_job);
                        ((ItemViewHolder) holder).itemContent.setHint(R.string.job_position_hint);
                        if (isEditing && experience != null) {
                            content = experience.getJob();
                        }
                        break;
                    case 1:
                        title = mContext.getString(R.string.curriculum_experience_company);
                        ((ItemViewHolder) holder).itemContent.setHint(R.string.company_hint);
                        if (isEditing && experience != null) {
                            content = experience.getCompany();
                        }
                        break;
                }
                ((ItemViewHolder) holder).itemTitle.setText(title);
                ((ItemViewHolder) holder).itemContent.setText(content);
            }
            break;
            case TYPE_EXPERIENCE_SWITCH:
            {
                // Off only when editing a non-null entry whose getActually() is below 1; on
                // otherwise. Row 4 is visible in exactly that same case, so both start in step.
                if (isEditing && experience != null && experience.getActually() < 1) {
                    ((SwitchViewHolder)holder).optionSwitch.setChecked(false);
                } else {
                    ((SwitchViewHolder)holder).optionSwitch.setChecked(true);
                }
                ((SwitchViewHolder)holder).optionTitle.setText(mContext.getString(R.string.curriculum_experience_switch_title));
                ((SwitchViewHolder)holder).optionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // Position 4 is always a date row, so the cast holds; a null result, when
                        // that row has no holder laid out, leaves it unchanged.
                        DateCalendarViewHolder dateCalendarHolder = (DateCalendarViewHolder)rv.findViewHolderForAdapterPosition(4);
                        if(dateCalendarHolder != null) {
                            if(isChecked) {
                                dateCalendarHolder.mRootView.setVisibility(View.GONE);
                            } else {
                                dateCalendarHolder.mRootView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
            break;
            case TYPE_EXPERIENCE_DATE_CALENDAR:
            {

                // Calendar.MONTH is zero-based. Subtracting 1 makes the default the previous
                // month. For example, in March MONTH is 2, month becomes 1 and the stored month is
                // "2". In January the default is December of the previous year.
                int month = Calendar.getInstance().get(Calendar.MONTH) - 1;
                int year = Calendar.getInstance().get(Calendar.YEAR);
                if (month < 0) {
                    month = 11;
                    year = year - 1;
                }

                switch (position) {
                    // Stored months are 1-based: month 3 of 2020 shows as "03/2020" after padding,
                    // and month becomes 2 to match the zero-based value used here.
                    case 3:
                        title = mContext.getString(R.string.curriculum_experience_start_date);
                        if(isEditing && experience != null){
                            content = (DateUtils.padLeft(String.valueOf(experience.getStartMonth()), 2,"0") + "/" + experience.getStartYear());
                            month = experience.getStartMonth() - 1;
                            year = experience.getStartYear();
                        }
                        break;
                    case 4:
                        // Row 4 is first reset to visible for recycled holders, then hidden unless
                        // editing a non-null entry with getActually() of 0 or less, the only case
                        // that shows the stored end date.
                        title = mContext.getString(R.string.curriculum_experience_end_date);
                        ((DateCalendarViewHolder)holder).mRootView.setVisibility(View.VISIBLE);
                        if(isEditing){
                            if (experience != null) {
                                if (experience.getActually() > 0) {
                                    ((DateCalendarViewHolder) holder).mRootView.setVisibility(View.GONE);
                                } else {
                                    content = (DateUtils.padLeft(String.valueOf(experience.getEndMonth()), 2, "0") + "/" + experience.getEndYear());
                                    month = experience.getEndMonth() - 1;
                                    year = experience.getEndYear();
                                }
                            } else {
                                ((DateCalendarViewHolder)holder).mRootView.setVisibility(View.GONE);
                            }
                        } else {
                            ((DateCalendarViewHolder)holder).mRootView.setVisibility(View.GONE);
                        }
                        break;
                }
                ((DateCalendarViewHolder)holder).itemContent.setHint(R.string.date_selector_hint);
                ((DateCalendarViewHolder) holder).itemTitle.setText(title);
                ((DateCalendarViewHolder) holder).itemContent.setText(content);

                ((DateCalendarViewHolder) holder).month = String.valueOf(month + 1);
                ((DateCalendarViewHolder) holder).year = String.valueOf(year);

                // Fixed at bind time, so the picker always reopens at the bound month and year,
                // not at one picked since.
                final int finalMonth = month;
                final int finalYear = year;
                ((DateCalendarViewHolder) holder).mRootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // mContext must be a TunnelExperienceActivity or this cast throws
                        // ClassCastException.
                        final MonthYearPicker myp = new MonthYearPicker((TunnelExperienceActivity)mContext);
                        // The selected month is stored as 1 plus getSelectedMonth, matching the
                        // 1-based scale above. The row text then shows the month's short name
                        // instead of the padded number used at bind.
                        myp.build(finalMonth, finalYear, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((DateCalendarViewHolder) holder).itemContent.setText(myp.getSelectedMonthShortName() + "/" + myp.getSelectedYear());
                                ((DateCalendarViewHolder) holder).month = String.valueOf(1 + myp.getSelectedMonth());
                                ((DateCalendarViewHolder) holder).year = String.valueOf(myp.getSelectedYear());
                            }
                        }, null);
                        myp.show();
                    }
                });
            }
            break;
        }
    }

    @Override
    public int getItemCount() {
        // Always five rows; these positions must match getItemViewType and the position switches
        // in onBindViewHolder.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 2 is the switch, 3 and 4 the dates; 0, 1 and any other position fall through to
        // TYPE_EXPERIENCE_ITEM.
        if (position == 2) {
            return TYPE_EXPERIENCE_SWITCH;
        } else if (position == 3 || position == 4) {
            return TYPE_EXPERIENCE_DATE_CALENDAR;
        }

        return TYPE_EXPERIENCE_ITEM;
    }

    /**
     * Shared base for the three holder types; onBindViewHolder casts to the subclass chosen by the
     * view type.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        public CustomViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Used for rows 0 and 1, the job and company text fields.
     */
    public class ItemViewHolder extends CustomViewHolder {
        public TextView itemTitle;
        public EditText itemContent;
        protected View mRootView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemTitle = (TextView) itemView.findViewById(R.id.item_title);
            this.itemContent = (EditText) itemView.findViewById(R.id.item_content);
            mRootView = itemView;
        }
    }

    /**
     * Used for row 2 only; its listener is replaced on every bind.
     */
    public class SwitchViewHolder extends CustomViewHolder {
        public TextView optionTitle;
        public SwitchCompat optionSwitch;
        protected View mRootView;

        public SwitchViewHolder(View itemView) {
            super(itemView);
            this.optionTitle = (TextView) itemView.findViewById(R.id.option_title);
            this.optionSwitch = (SwitchCompat) itemView.findViewById(R.id.option_switch);
            mRootView = itemView;
        }
    }

    /**
     * Used for rows 3 and 4. The public month, 1 to 12, and year hold the row's value as strings,
     * set at bind and on picker confirm; nothing in this adapter reads them back.
     */
    public class DateCalendarViewHolder extends CustomViewHolder {
        public TextView itemTitle;
        public String month;
        public String year;
        public TextView itemContent;
        protected View mRootView;

        public DateCalendarViewHolder(View itemView) {
            super(itemView);
            this.itemTitle = (TextView) itemView.findViewById(R.id.item_title);
            this.itemContent = (TextView) itemView.findViewById(R.id.item_content);
            mRootView = itemView;
        }
    }
}
