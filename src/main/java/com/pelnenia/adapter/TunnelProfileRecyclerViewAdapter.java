/*
 * Runs a fixed seven-row profile form in a RecyclerView, choosing the layout and holder class for
 * each row from its position alone. The stored curriculum is read from preferences once, when the
 * adapter is built, and supplies the starting name, surname, phone and birthdate. The location
 * rows show only what the host has passed in through the three setters. Tapping a location row
 * starts a picker activity for a result on the host, and the choice comes back into the adapter
 * only through those setters. The birthdate row keeps its chosen day, month and year on its holder
 * and reopens the picker from them.
 */
package com.pelnenia.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.activity.CountriesActivity;
import com.pelnenia.activity.PopulationsActivity;
import com.pelnenia.activity.StatesActivity;
import com.pelnenia.activity.TunnelProfileActivity;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.Country;
import com.pelnenia.model.Curriculum;
import com.pelnenia.model.Population;
import com.pelnenia.model.State;
import com.pelnenia.utils.DateUtils;
import com.pelnenia.utils.DayMonthYearPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Seven-row profile form: rows 0–1 are text fields, rows 2–4 pick country, province and town in
 * other activities, row 5 is the birthdate picker and row 6 the phone field. The host must be a
 * TunnelProfileActivity, because the click
 * handlers cast mContext to it.
 */
public class TunnelProfileRecyclerViewAdapter extends RecyclerView.Adapter<TunnelProfileRecyclerViewAdapter.CustomViewHolder> {

    /**
     * View-type ids shared by getItemViewType and onCreateViewHolder; their values only need to
     * differ from each other.
     */
    private static final int TYPE_PROFILE_EDITABLE = 1;
    private static final int TYPE_PROFILE_CALENDAR = 2;
    private static final int TYPE_PROFILE_SELECT = 3;

    /**
     * Taken from the parent in onCreateViewHolder, so it is null until the first holder is
     * created; every click handler casts it to TunnelProfileActivity to start activities or show
     * the picker.
     */
    Context mContext;

    /**
     * Current location choices, null until a setter runs. onBindViewHolder reads them to fill rows
     * 2–4. The province row's click reads the country's id at tap time, so a country has to be set
     * before that row is used.
     */
    State selectedState;
    Country selectedCountry;
    Population selectedPopulation;

    /**
     * List handed to the town picker as the "cities" extra; it starts empty and is replaced, not
     * copied, by setSelectedPopulation.
     */
    ArrayList<Population> loadedPopulations = new ArrayList<>();

    PreferenceManager preferenceManager = new PreferenceManager(Trabajosandroid.getAppContext());
    /**
     * Parsed once at construction, so later writes to this preference are not seen until a new
     * adapter is made. When the stored string is null, Gson returns null and rows 0, 1, 5 and 6
     * show hints instead of data.
     */
    Curriculum curriculum = new Gson().fromJson(preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_CURRICULUM), Curriculum.class);

    @Override
    public void onViewDetachedFromWindow(@NonNull CustomViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull CustomViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The editable layout is inflated up front and kept for TYPE_PROFILE_EDITABLE and any
        // unknown type; the other two cases inflate their own layout and drop this one.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.curriculum_editable_item, parent, false);
        mContext = parent.getContext();

        RecyclerView.ViewHolder viewHolder;
        // The default label sits with the editable case, so an unrecognised view type still gets
        // an EditableViewHolder and never leaves viewHolder unassigned.
        switch (viewType) {
            case TYPE_PROFILE_EDITABLE:
            default:
                viewHolder = new EditableViewHolder(view);
                break;
            case TYPE_PROFILE_CALENDAR:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.curriculum_calendar_item, parent, false);
                viewHolder = new CalendarViewHolder(view);
                break;
            case TYPE_PROFILE_SELECT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.curriculum_select_item, parent, false);
                viewHolder = new SelectViewHolder(view);
                break;
        }

        // Every holder class extends CustomViewHolder, so this cast holds for all three branches.
        return (CustomViewHolder) viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        CustomViewHolder mHolder;
        // These start empty so that any field a case leaves unset is cleared on a recycled view,
        // instead of showing an older row's value.
        String title = "";
        String contentText = "";
        String hint = "";

        switch (getItemViewType(position)) {
            case TYPE_PROFILE_EDITABLE:
            default:
                // The input type is reset to text on every bind because holders are recycled. Row
                // 6 switches to number input, and without this reset a holder reused for row 0 or
                // 1 would keep the numeric keyboard.
                mHolder = (EditableViewHolder) holder;
                ((EditableViewHolder) mHolder).contentText.setInputType(InputType.TYPE_CLASS_TEXT);
                // Only positions 0, 1 and 6 are handled here; 6 reaches this branch through the
                // default in getItemViewType. When a curriculum exists the hint stays empty and
                // the text comes from it; otherwise the text is emptied and the hint shows.
                switch (position) {
                    case 0:
                        title = "NOMBRE";
                        if (curriculum != null)
                            contentText = curriculum.getName();
                        else
                            hint = "Escribe tu nombre";
                        break;
                    case 1:
                        title = "APELLIDOS";
                        if (curriculum != null)
                            contentText = curriculum.getSurname();
                        else
                            hint = "Escribe tus apellidos";
                        break;
                    case 6:
                        title = "TELÉFONO MÓVIL";
                        ((EditableViewHolder) mHolder).contentText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        if (curriculum != null)
                            contentText = curriculum.getPhone1();
                        else
                            hint = "Escribe tu teléfono móvil";
                        break;
                }

                ((EditableViewHolder) mHolder).optionTitle.setText(title);
                ((EditableViewHolder) mHolder).contentText.setHint(hint);
                ((EditableViewHolder) mHolder).contentText.setText(contentText);
                break;

            case TYPE_PROFILE_CALENDAR:
                mHolder = (CalendarViewHolder) holder;
                final int day, month, year;

                ((CalendarViewHolder) mHolder).optionTitle.setText("FECHA DE NACIMIENTO");

                // The stored birthdate must be in yyyy-MM-dd and is shown as dd/MM/yyyy. For
                // example, "1990-03-07" displays as 07/03/1990 and sets the defaults to day 7,
                // month 2, year 1990, since Calendar months count from 0.
                SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
                final Calendar cal = Calendar.getInstance(TimeZone.getDefault());

                // Today is used as the picker's start date unless a birthdate is stored
                int defaultDay = cal.get(Calendar.DAY_OF_MONTH);
                int defaultMonth = cal.get(Calendar.MONTH);
                int defaultYear = cal.get(Calendar.YEAR);

                // If the curriculum exists but its birthdate does not parse, the stack trace is
                // printed, the defaults stay at today and the row's text is not set.
                if (curriculum != null) {
                    try {
                        Date date = dt.parse(curriculum.getBirthdate());
                        cal.setTime(date);
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                        ((CalendarViewHolder) mHolder).optionText.setText(sdf.format(date));
                        defaultDay = cal.get(Calendar.DAY_OF_MONTH);
                        defaultMonth = cal.get(Calendar.MONTH);
                        defaultYear = cal.get(Calendar.YEAR);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else
                    ((CalendarViewHolder) mHolder).optionText.setHint("Elige tu fecha de nacimiento");

                // The dates are copied into finals and then stored on the holder. The click
                // handler reads the holder fields, not these locals, so a confirmed pick lasts
                // across clicks until the row is bound again.
                day = defaultDay;
                month = defaultMonth;
                year = defaultYear;

                ((CalendarViewHolder) mHolder).day = day;
                ((CalendarViewHolder) mHolder).month = month;
                ((CalendarViewHolder) mHolder).year = year;
                ((CalendarViewHolder) mHolder).mRootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker is built with the host activity, so this cast throws
                        // ClassCastException if the adapter sits in any other activity.
                        final DayMonthYearPicker dmyp = new DayMonthYearPicker((TunnelProfileActivity)mContext);
                        // The displayed month adds 1 because the picker returns the same
                        // zero-based month that build received: month 0 is shown as 1, passed
                        // through DateUtils.padLeft with width 2 and "0". The zero-based value is
                        // stored back on the holder so the next opening starts from this date.
                        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((CalendarViewHolder) mHolder).optionText.setText(DateUtils.padLeft("" + dmyp.getSelectedDay(), 2, "0")
                                        + "/" + DateUtils.padLeft("" + (dmyp.getSelectedMonth() + 1), 2, "0")
                                        + "/" + dmyp.getSelectedYear()
                                );

                                ((CalendarViewHolder) mHolder).day = dmyp.getSelectedDay();
                                ((CalendarViewHolder) mHolder).month = dmyp.getSelectedMonth();
                                ((CalendarViewHolder) mHolder).year = dmyp.getSelectedYear();
                            }
                        };

                        // The picker opens at the holder's current day, month and year, which
                        // start at the bound date and follow each confirmed pick; the second
                        // listener passed is null.
                        dmyp.build(((CalendarViewHolder) mHolder).day, ((CalendarViewHolder) mHolder).month, ((CalendarViewHolder) mHolder).year, okListener, null);
                        dmyp.show();
                    }
                });
                break;

            case TYPE_PROFILE_SELECT:
                mHolder = (SelectViewHolder) holder;
                // Each select row fills its text from the matching field. When that field is null,
                // the row sets a hint and leaves the text empty. It then registers a click that
                // starts a picker activity on the host for a result under its own request code
                // from AppConstants.
                switch (position) {
                    case 2:
                        title = "PAÍS";
                        if (selectedCountry != null)
                            contentText = selectedCountry.getNamecountry();
                        else
                            ((SelectViewHolder) mHolder).optionText.setHint("Elige un país");
                        ((SelectViewHolder) mHolder).mRootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, CountriesActivity.class);
                                ((TunnelProfileActivity) mContext).startActivityForResult(intent, AppConstants.K_COUNTRY_SELECT_RESULT);
                            }
                        });
                        break;
                    case 3:
                        title = "PROVINCIA";
                        if (selectedState != null)
                            contentText = selectedState.getNamestate();
                        else
                            ((SelectViewHolder) mHolder).optionText.setHint("Elige una provincia");
                        ((SelectViewHolder) mHolder).mRootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, StatesActivity.class);
                                // Read when tapped, not when bound, so it sends the latest country
                                // given to setSelectedCountry.
                                intent.putExtra("idcountry", selectedCountry.getIdcountry());
                                ((TunnelProfileActivity) mContext).startActivityForResult(intent, AppConstants.K_STATE_SELECT_RESULT);
                            }
                        });
                        break;
                    case 4:
                        title = "LOCALIDAD";
                        if (selectedPopulation != null)
                            contentText = selectedPopulation.getNameCity();
                        else
                            ((SelectViewHolder) mHolder).optionText.setHint("Elige una localidad");
                        ((SelectViewHolder) mHolder).mRootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, PopulationsActivity.class);
                                // Sends the list last passed to setSelectedPopulation, which is
                                // empty before the first call.
                                intent.putExtra("cities", loadedPopulations);
                                ((TunnelProfileActivity) mContext).startActivityForResult(intent, AppConstants.K_POPULATIONS_SELECT_RESULT);
                            }
                        });
                        break;
                }

                ((SelectViewHolder) mHolder).optionTitle.setText(title);
                ((SelectViewHolder) mHolder).optionText.setText(contentText);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Must match the positions handled in getItemViewType and onBindViewHolder, 0 through 6.
        return 7;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 6, and any position outside 0–5, falls to default and gets the editable type.
        switch (position) {
            case 0:
            case 1:
            default:
                return TYPE_PROFILE_EDITABLE;
            case 2:
            case 3:
            case 4:
                return TYPE_PROFILE_SELECT;
            case 5:
                return TYPE_PROFILE_CALENDAR;
        }
    }

    /**
     * Common base so that onCreateViewHolder and onBindViewHolder work with one holder type and
     * cast down per view type.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * All three holders look up option_title and content_text, so each of the three item layouts
     * must declare both ids.
     */
    public class EditableViewHolder extends CustomViewHolder {
        public TextView optionTitle;
        public EditText contentText;
        protected View mRootView;

        public EditableViewHolder(View v) {
            super(v);
            optionTitle = (TextView) v.findViewById(R.id.option_title);
            contentText = (EditText) v.findViewById(R.id.content_text);
            mRootView = v;
        }
    }

    public class CalendarViewHolder extends CustomViewHolder {
        public TextView optionTitle;
        public TextView optionText;
        /**
         * The month is zero-based, as in Calendar; these are set on each bind and updated by the
         * picker's OK listener.
         */
        public int day, month, year;
        protected View mRootView;

        public CalendarViewHolder(View v) {
            super(v);
            optionTitle = (TextView) v.findViewById(R.id.option_title);
            optionText = (TextView) v.findViewById(R.id.content_text);
            mRootView = v;
        }
    }

    public class SelectViewHolder extends CustomViewHolder {
        public TextView optionTitle;
        public TextView optionText;
        protected View mRootView;

        public SelectViewHolder(View v) {
            super(v);
            optionTitle = (TextView) v.findViewById(R.id.option_title);
            optionText = (TextView) v.findViewById(R.id.content_text);
            mRootView = v;
        }
    }

    /**
     * Like setSelectedCountry, this only stores the value and triggers no refresh; the row shows
     * it after the next bind of that position.
     */
    public void setSelectedState(State selectedState) {
        this.selectedState = selectedState;
    }

    public void setSelectedCountry(Country selectedCountry) {
        this.selectedCountry = selectedCountry;
    }

    /**
     * This keeps the caller's list object itself and refreshes only the town row, so what was
     * typed in the other rows stays.
     */
    public void setSelectedPopulation(Population selectedPopulation, ArrayList<Population> populations) {
        this.selectedPopulation = selectedPopulation;
        this.loadedPopulations = populations;
        notifyItemChanged(4);
    }
}
