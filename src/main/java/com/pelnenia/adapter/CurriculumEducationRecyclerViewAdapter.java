/*
 * Builds a fixed six-row form for one education entry. Row 0 picks a level, rows 1 and 2 take a
 * title and a place, row 3 is a switch, and rows 4 and 5 pick start and end years. getItemViewType
 * maps each position to one of four holder kinds, and onCreateViewHolder inflates the matching
 * layout. onCreateViewHolder also records the RecyclerView and context, which
 * showEducationLevelsFragment, setSelectedEducationLevel and the switch listener need later.
 * onBindViewHolder fills rows from the stored Education when editing. The chosen level id
 * (selectedEducationId) decides whether row 1 is shown, and the switch decides whether row 5 is
 * shown.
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

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenia.R;
import com.pelnenia.activity.MainActivity;
import com.pelnenia.fragment.profile.EducationFragment;
import com.pelnenia.fragment.profile.EducationLevelsFragment;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.Education;
import com.pelnenia.model.EducationLevel;
import com.pelnenia.utils.MonthYearPicker;

import java.util.Calendar;
import java.util.List;

public class CurriculumEducationRecyclerViewAdapter extends RecyclerView.Adapter<CurriculumEducationRecyclerViewAdapter.CustomViewHolder> {

    /**
     * Set in onCreateViewHolder; the level list and the year picker both cast it to MainActivity,
     * so they need a holder to have been created first.
     */
    Context mContext;
    PreferenceManager preferenceManager;
    /**
     * Handed to EducationLevelsFragment unchanged when row 0 is tapped.
     */
    List<EducationLevel> educationLevels;
    /**
     * When non-null, row 0 shows this level's name instead of the stored entry's level name.
     */
    EducationLevel selectedEducationLevel;
    /**
     * The RecyclerView this adapter fills, taken from the parent in onCreateViewHolder; null until
     * then, which setSelectedEducationLevel checks before looking up rows.
     */
    RecyclerView rv;
    EducationFragment educationFragment;
    /**
     * The source of prefilled values; bind code reads it only when isEditing is true, and it is
     * null-checked there for every row except row 0.
     */
    Education education = null;
    boolean isEditing = false;
    /**
     * Level id kept as text; filled by setSelectedEducationLevel or, on first bind while editing,
     * from the stored entry's level.
     */
    String selectedEducationId;

    /**
     * Leaves every field at its default: not editing, no entry, no level list and no fragment.
     */
    public CurriculumEducationRecyclerViewAdapter() {
    }

    public CurriculumEducationRecyclerViewAdapter(Education education, boolean isEditing, EducationFragment educationFragment, List<EducationLevel> educationLevels) {
        this.education = education;
        this.isEditing = isEditing;
        this.educationFragment = educationFragment;
        this.educationLevels = educationLevels;
    }

    /**
     * Replaces the content of frame_layout with a new EducationLevelsFragment that receives the
     * level list. The transaction is put on the back stack, so Back returns to this form.
     */
    public void showEducationLevelsFragment() {
        Fragment fragment = new EducationLevelsFragment();
        ((EducationLevelsFragment)fragment).setEducationLevels(educationLevels);
        FragmentManager fragmentManager = ((MainActivity) mContext).getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frame_layout,fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Stores the chosen level and its id. The id controls whether the title row is visible. Rows
     * already shown follow the new level at once, keeping what was typed in them. Passing null
     * throws, because getLevelId is called on the argument.
     */
    public void setSelectedEducationLevel(EducationLevel selectedEducationLevel) {
        this.selectedEducationLevel = selectedEducationLevel;
        this.selectedEducationId = selectedEducationLevel.getLevelId();
        // getItemViewType makes row 0 a spinner row and row 1 an item row, so these casts match
        // the holders. A row that is not laid out yields null and is left alone; it picks up the
        // new id when it is next bound.
        SpinnerViewHolder levelRow = rv == null ? null : (SpinnerViewHolder) rv.findViewHolderForAdapterPosition(0);
        ItemViewHolder degreeRow = rv == null ? null : (ItemViewHolder) rv.findViewHolderForAdapterPosition(1);
        if (levelRow != null && degreeRow != null) {
            levelRow.itemContent.setText(selectedEducationLevel.getName());
            // Levels "6" and "7" have no degree: the row is hidden and takes no space.
            boolean hidden = selectedEducationId.equals("6") || selectedEducationId.equals("7");
            degreeRow.mRootView.setVisibility(hidden ? View.GONE : View.VISIBLE);
            // The existing params object is edited and then set back, so the view requests a new
            // layout with the new size.
            ViewGroup.LayoutParams params = degreeRow.mRootView.getLayoutParams();
            params.width = hidden ? 0 : ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = hidden ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
            degreeRow.mRootView.setLayoutParams(params);
        }
    }

    /**
     * Each row's view type is one of these four; the values only need to be distinct.
     */
    private static final int TYPE_EDUCATION_SPINNER = 1;
    private static final int TYPE_EDUCATION_ITEM = 2;
    private static final int TYPE_EDUCATION_SWITCH = 3;
    private static final int TYPE_EDUCATION_DATE_CALENDAR = 4;

    /**
     * Always six rows; the positions used by getItemViewType, onBindViewHolder and the rv lookups
     * depend on this count.
     */
    public int getItemCount() {
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        int view_type = TYPE_EDUCATION_ITEM;
        if (position == 0) {
            view_type = TYPE_EDUCATION_SPINNER;
        } else if (position == 3) {
            view_type = TYPE_EDUCATION_SWITCH;
        } else if (position == 4 || position == 5) {
            view_type = TYPE_EDUCATION_DATE_CALENDAR;
        }

        return view_type;
    }

    /**
     * A common base type, so onBindViewHolder can accept every row kind and cast to the right one
     * by view type.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder{
        public CustomViewHolder(View v) {
            super(v);
        }
    }

    public class SpinnerViewHolder extends CustomViewHolder {
        public TextView itemTitle;
        public TextView itemContent;
        public View mRootView;

        public SpinnerViewHolder(View v) {
            super(v);
            itemTitle = (TextView) v.findViewById(R.id.item_title);
            itemContent = (TextView) v.findViewById(R.id.item_content);
            mRootView = v;
        }
    }

    public class ItemViewHolder extends CustomViewHolder {
        public TextView itemTitle;
        public EditText itemContent;
        public View mRootView;

        public ItemViewHolder(View v) {
            super(v);
            itemTitle = (TextView) v.findViewById(R.id.item_title);
            itemContent = (EditText) v.findViewById(R.id.item_content);
            mRootView = v;
        }
    }

    public class SwitchViewHolder extends CustomViewHolder {
        public TextView optionTitle;
        public SwitchCompat optionSwitch;
        public View mRootView;

        public SwitchViewHolder(View v) {
            super(v);
            optionTitle = (TextView) v.findViewById(R.id.option_title);
            optionSwitch = (SwitchCompat) v.findViewById(R.id.option_switch);
            mRootView = v;
        }
    }

    public class DateCalendarViewHolder extends CustomViewHolder {
        public TextView itemTitle;
        public TextView itemContent;
        /**
         * Holds, as text, the year shown on the row: set on each bind and again when the picker is
         * confirmed.
         */
        public String year;
        public View mRootView;

        public DateCalendarViewHolder(View v) {
            super(v);
            itemTitle = (TextView) v.findViewById(R.id.item_title);
            itemContent = (TextView) v.findViewById(R.id.item_content);
            mRootView = v;
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull CustomViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull CustomViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent handed to onCreateViewHolder is the hosting RecyclerView; keeping it lets
        // other methods reach rows by adapter position.
        rv = (RecyclerView)parent;

        // This item layout is used for the item type and for any unknown type; every other type
        // inflates its own layout below.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.curriculum_experience_item, parent, false);

        mContext = parent.getContext();
        preferenceManager = new PreferenceManager(mContext);

        switch (viewType) {
            case TYPE_EDUCATION_SPINNER:
                return new SpinnerViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.curriculum_education_spinner_item, parent, false));
            case TYPE_EDUCATION_ITEM:
                return new ItemViewHolder(view);
            case TYPE_EDUCATION_SWITCH:
                return new SwitchViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.curriculum_experience_switch_item, parent, false));
            case TYPE_EDUCATION_DATE_CALENDAR:
                return new DateCalendarViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.curriculum_experience_date_item, parent, false));
            default:
                return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        // Recomputed with the same mapping used at creation, so each cast below matches the
        // holder's real class.
        int viewType = getItemViewType(position);
        String title = "";
        String content = "";
        // Default year for the picker when no stored year applies.
        int year = Calendar.getInstance().get(Calendar.YEAR);


        // A level picked in this session takes priority. Otherwise, when editing, the stored
        // entry's level is used. A null id and an empty string both count as unset.
        if ((selectedEducationId == null || selectedEducationId.equals("")) && isEditing && education != null) {
            // String.valueOf turns the stored level into text, so it can be compared with the
            // string ids "6" and "7".
            selectedEducationId = String.valueOf(education.getLevel());
        }
        switch (viewType) {
            case TYPE_EDUCATION_SPINNER:
                ((SpinnerViewHolder)holder).itemTitle.setText(mContext.getString(R.string.curriculum_education_level));
                ((SpinnerViewHolder)holder).itemContent.setHint(R.string.education_level_hint);
                ((SpinnerViewHolder)holder).mRootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showEducationLevelsFragment();
                    }
                });
                // A level picked in this session wins; when editing, the stored level name is
                // shown; a new entry keeps the empty field and its hint.
                if (selectedEducationLevel != null) {
                    ((SpinnerViewHolder)holder).itemContent.setText(selectedEducationLevel.getName());
                } else {
                    if (isEditing) {
                        ((SpinnerViewHolder)holder).itemContent.setText(education.getLevelname());
                    }
                }
                break;
            case TYPE_EDUCATION_ITEM:
                switch (position) {
                    case 1:
                        ((ItemViewHolder)holder).itemContent.setHint(R.string.education_title_hint);
                        title = mContext.getString(R.string.curriculum_education_name);
                        ((ItemViewHolder)holder).mRootView.setVisibility(View.GONE);

                        if (selectedEducationId != null) {
                            if (!selectedEducationId.equals("6") && !selectedEducationId.equals("7")) {
                                ((ItemViewHolder)holder).mRootView.setVisibility(View.VISIBLE);
                            }
                            // Prefilled only when editing; a new entry keeps the empty content.
                            if (isEditing && education != null) {
                                content = education.getName();
                            }
                        }

                        // Hidden rows also get 0x0 layout params so they take up no space in the
                        // list; shown rows get their full size back, which a holder bound hidden
                        // before would otherwise keep at 0x0.
                        if (((ItemViewHolder)holder).mRootView.getVisibility() == View.GONE) {
                            ((ItemViewHolder)holder).mRootView.setLayoutParams(new RecyclerView.LayoutParams(0,0));
                        } else {
                            ((ItemViewHolder)holder).mRootView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                        break;
                    // Row 2 is always shown; it is filled with the stored place when editing.
                    case 2:
                        title = mContext.getString(R.string.curriculum_education_company);
                        ((ItemViewHolder)holder).itemContent.setHint(R.string.education_place_hint);
                        if (isEditing && education != null) {
                            content = education.getPlace();
                        }
                        break;
                }
                ((ItemViewHolder)holder).itemTitle.setText(title);
                ((ItemViewHolder)holder).itemContent.setText(content);
                break;
            case TYPE_EDUCATION_SWITCH:
                // The switch starts on unless an edited entry has getActually() below 1. Example:
                // a stored value of 0 gives off, 1 gives on, and a new entry gives on.
                if (isEditing && education != null && education.getActually() < 1) {
                    ((SwitchViewHolder)holder).optionSwitch.setChecked(false);
                } else {
                    ((SwitchViewHolder)holder).optionSwitch.setChecked(true);
                }
                ((SwitchViewHolder)holder).optionTitle.setText(mContext.getString(R.string.curriculum_education_switch_title));
                ((SwitchViewHolder)holder).optionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // Toggling the switch hides or shows the end-date row. The cast expects
                        // the holder at position 5 to be a DateCalendarViewHolder; while that row
                        // is not laid out (off screen) there is nothing to change.
                        if (rv.findViewHolderForAdapterPosition(5) == null) {
                            return;
                        }
                        if (isChecked) {
                            ((DateCalendarViewHolder)rv.findViewHolderForAdapterPosition(5)).mRootView.setVisibility(View.GONE);
                        } else {
                            ((DateCalendarViewHolder)rv.findViewHolderForAdapterPosition(5)).mRootView.setVisibility(View.VISIBLE);
                        }
                    }
                });
                break;
            case TYPE_EDUCATION_DATE_CALENDAR:
                ((DateCalendarViewHolder)holder).itemContent.setHint(R.string.date_selector_hint);
                switch (position) {
                    case 4:
                        title = mContext.getString(R.string.curriculum_education_start_date);
                        if (isEditing && education != null) {
                            content = String.valueOf(education.getStartYear());
                            // The picker then opens at the stored start year instead of the
                            // current one.
                            year = education.getStartYear();
                        }
                        break;

                    case 5:
                        title = mContext.getString(R.string.curriculum_education_end_date);
                        ((DateCalendarViewHolder)holder).mRootView.setVisibility(View.VISIBLE);
                        if (isEditing) {
                            if (education != null) {
                                if (education.getActually() > 0) {
                                    ((DateCalendarViewHolder)holder).mRootView.setVisibility(View.GONE);
                                } else {
                                    content = String.valueOf(education.getEndYear());
                                    year = education.getEndYear();
                                }
                            } else {
                                ((DateCalendarViewHolder)holder).mRootView.setVisibility(View.GONE);
                            }
                        } else {
                            ((DateCalendarViewHolder)holder).mRootView.setVisibility(View.GONE);
                        }

                        break;
                }
                ((DateCalendarViewHolder)holder).itemTitle.setText(title);
                ((DateCalendarViewHolder)holder).itemContent.setText(content);
                ((DateCalendarViewHolder)holder).year = String.valueOf(year);

                // Copied into a final local because the anonymous listener cannot capture the
                // reassigned year.
                final int finalYear = year;
                ((DateCalendarViewHolder)holder).mRootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final MonthYearPicker myp = new MonthYearPicker((MainActivity)mContext);
                        // The picker receives finalYear, the year this row was bound with;
                        // confirming it runs the listener below.
                        myp.build(0, finalYear, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                ((DateCalendarViewHolder)holder).itemContent.setText(myp.getSelectedMonthShortName() + "/" + myp.getSelectedYear());
                                ((DateCalendarViewHolder)holder).year = String.valueOf(myp.getSelectedYear());
                            }
                        }, null);

                        myp.show();
                    }
                });
                break;
        }
    }
}
