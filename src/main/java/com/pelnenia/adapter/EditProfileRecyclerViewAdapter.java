/*
 * Shows a fixed seven-row profile form in a RecyclerView. Rows 0, 1 and 6 are text fields for
 * name, surname and mobile phone. Rows 2 to 4 open country, province and locality pickers, and row
 * 5 opens a day/month/year dialog for the birthdate. getItemViewType maps each position to one of
 * three view types, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills
 * the row from the adapter's fields. Picker rows start the hosting EditProfileActivity for a
 * result, and the setters store a chosen value and rebind only that row.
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

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenia.R;
import com.pelnenia.activity.CountriesActivity;
import com.pelnenia.activity.EditProfileActivity;
import com.pelnenia.activity.PopulationsActivity;
import com.pelnenia.activity.StatesActivity;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.Country;
import com.pelnenia.model.Curriculum;
import com.pelnenia.model.Population;
import com.pelnenia.model.State;
import com.pelnenia.utils.DateUtils;
import com.pelnenia.utils.DayMonthYearPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class EditProfileRecyclerViewAdapter extends RecyclerView.Adapter<EditProfileRecyclerViewAdapter.CustomViewHolder> {

    /**
     * Fixed at seven rows, positions 0 to 6; this must agree with the cases in getItemViewType and
     * with the position switches in onBindViewHolder.
     */
    public int getItemCount() {
        return 7;
    }

    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; any other value falls back to the editable layout.
     */
    private static final int TYPE_PROFILE_EDITABLE = 1;
    private static final int TYPE_PROFILE_CALENDAR = 2;
    private static final int TYPE_PROFILE_SELECT = 3;

    /**
     * Starting values for the text rows and the birthdate row, read each time their row is bound.
     */
    String name = "";
    String surname = "";
    String phone = "";
    String birthdate = "";
    /**
     * The constructors build the state and country from an id and a name. selectedPopulation
     * starts null, so the locality row shows its hint until setSelectedPopulation is called.
     */
    State selectedState;
    Country selectedCountry;
    Population selectedPopulation;
    /**
     * Cities handed to the locality picker; empty until setSelectedPopulation supplies the list
     * the last choice came from.
     */
    ArrayList<Population> loadedPopulations = new ArrayList<>();

    /**
     * Both are assigned in onCreateViewHolder, so they stay null until the first row is created.
     */
    PreferenceManager preferenceManager;
    Context mContext;

    /**
     * Takes names, phone1, birthdate and the province and country ids and names from the
     * curriculum; no locality is preselected.
     */
    public EditProfileRecyclerViewAdapter(Curriculum curriculum) {
        name = curriculum.getName();
        surname = curriculum.getSurname();
        phone = curriculum.getPhone1();
        birthdate = curriculum.getBirthdate();
        selectedState = new State(curriculum.getIdprovince(), curriculum.getProvince());
        selectedCountry = new Country(curriculum.getIdcountry(), curriculum.getCountry());
    }

    /**
     * Same starting state as the curriculum constructor, built from separate values.
     */
    public EditProfileRecyclerViewAdapter(String firstname, String surname, int idstate, String statename, int idcountry, String countryname, String birthdate, String phone) {
        this.name = firstname;
        this.surname = surname;
        this.selectedState = new State(idstate, statename);
        this.selectedCountry = new Country(idcountry, countryname);
        this.phone = phone;
        this.birthdate = birthdate;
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

        // The editable layout is inflated first and serves TYPE_PROFILE_EDITABLE and any unknown
        // type; select and calendar rows inflate their own layouts.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.curriculum_editable_item, parent, false);
        // Each new holder overwrites the context. The click handlers cast it to
        // EditProfileActivity, so the list must be shown inside that activity.
        mContext = parent.getContext();
        preferenceManager = new PreferenceManager(mContext);

        switch (viewType){
            case TYPE_PROFILE_EDITABLE:
                return new EditProfileRecyclerViewAdapter.EditableViewHolder(view);
            case TYPE_PROFILE_SELECT:
                final View selectv = LayoutInflater.from(parent.getContext()).inflate(R.layout.curriculum_select_item, parent, false);
                return new EditProfileRecyclerViewAdapter.SelectViewHolder(selectv);
            case TYPE_PROFILE_CALENDAR:
                final View calv = LayoutInflater.from(parent.getContext()).inflate(R.layout.curriculum_calendar_item, parent, false);
                return new EditProfileRecyclerViewAdapter.CalendarViewHolder(calv);
                default:
                    return new EditProfileRecyclerViewAdapter.EditableViewHolder(view);
        }

    }

    public void onBindViewHolder(final CustomViewHolder holder, final int position) {

        // Taking the type from getItemViewType keeps each cast below in step with the holder class
        // onCreateViewHolder made for that position.
        int type = getItemViewType(position);


        String optionTitle = "";
        String optionText = "";
        switch (type) {
            case TYPE_PROFILE_EDITABLE:
                final EditableViewHolder editableViewHolder = (EditableViewHolder) holder;
                // Reset to plain text first, because a recycled editable holder may still carry
                // the number input type set for the phone row.
                editableViewHolder.contentText.setInputType(InputType.TYPE_CLASS_TEXT);
                switch (position) {
                    case 0:
                        optionTitle = "NOMBRE";
                        optionText = name;
                        break;
                    case 1:
                        optionTitle = "APELLIDOS";
                        optionText = surname;
                        break;
                    case 6:
                        optionTitle = "TELÉFONO MÓVIL";
                        optionText = phone;
                        editableViewHolder.contentText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        break;
                }
                editableViewHolder.optionTitle.setText(optionTitle);
                editableViewHolder.contentText.setText(optionText);
                break;
            case TYPE_PROFILE_CALENDAR:
                final CalendarViewHolder calendarViewHolder = (CalendarViewHolder) holder;
                calendarViewHolder.optionTitle.setText("FECHA DE NACIMIENTO");
                // The birthdate is expected as yyyy-MM-dd. For example, "1990-03-15" shows
                // "15/03/1990" and stores day 15, month 2 and year 1990, because Calendar months
                // count from 0. The values start at today's date, so if parsing throws (a null,
                // empty or differently formatted birthdate), the picker opens on today and the row
                // text is left as it was.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int month = calendar.get(Calendar.MONTH);
                int year = calendar.get(Calendar.YEAR);

                try {
                    Date date = formatter.parse(birthdate);
                    calendar.setTime(date);
                    SimpleDateFormat format1 = new SimpleDateFormat("dd/MM/yyyy");
                    calendarViewHolder.optionText.setText(format1.format(date));
                    day = calendar.get(Calendar.DAY_OF_MONTH);
                    month = calendar.get(Calendar.MONTH);
                    year = calendar.get(Calendar.YEAR);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The holder keeps the picker's start date. The click handler reads these fields
                // when tapped, so reopening the dialog starts from the last date picked.
                calendarViewHolder.day = day;
                calendarViewHolder.month = month;
                calendarViewHolder.year = year;
                calendarViewHolder.mRootView.setOnClickListener(v -> {
                    DayMonthYearPicker picker = new DayMonthYearPicker((EditProfileActivity) mContext);
                    picker.build(calendarViewHolder.day, calendarViewHolder.month, calendarViewHolder.year, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The picker's month is 0-based like Calendar.MONTH, so one is added
                            // for display. For example, day 5, month 0, year 2000 is shown as day
                            // 05, month 01, year 2000.
                            calendarViewHolder.optionText.setText(DateUtils.padLeft(picker.getSelectedDay() + "", 2, "0") + "/"
                                    + DateUtils.padLeft((picker.getSelectedMonth() + 1) + "", 2, "0") + "/" + picker.getSelectedYear());
                            calendarViewHolder.day = picker.getSelectedDay();
                            calendarViewHolder.month = picker.getSelectedMonth();
                            calendarViewHolder.year = picker.getSelectedYear();
                        }
                    }, null);
                    picker.show();
                });
                break;
            case TYPE_PROFILE_SELECT:
                final SelectViewHolder selectViewHolder = (SelectViewHolder) holder;
                switch (position) {
                    case 2:
                        optionTitle = "PAÍS";
                        if (selectedCountry != null) {
                            optionText = selectedCountry.getNamecountry();
                        }
                        selectViewHolder.mRootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(mContext, CountriesActivity.class);
                                // selectedCountry is read when the row is tapped, not when it is
                                // bound, so the picker receives the id of the country in force at
                                // that moment.
                                i.putExtra("idcountry", selectedCountry.getIdcountry());
                                ((EditProfileActivity) mContext).startActivityForResult(i, AppConstants.K_COUNTRY_SELECT_RESULT);
                            }
                        });
                        break;
                    case 3:
                        optionTitle = "PROVINCIA";
                        // With a state set, its name becomes the row text; otherwise the text is
                        // set to empty below and the hint shows instead.
                        if (selectedState != null) {
                            optionText = selectedState.getNamestate();
                        } else {
                            selectViewHolder.optionText.setHint("Elige una provincia");
                        }
                        selectViewHolder.mRootView.setOnClickListener(view -> {
                            Intent intent = new Intent(mContext, StatesActivity.class);
                            // The province screen receives the current country's id, read at tap
                            // time, so a country chosen just before is the one passed.
                            intent.putExtra("idcountry", selectedCountry.getIdcountry());
                            ((EditProfileActivity) mContext).startActivityForResult(intent, AppConstants.K_STATE_SELECT_RESULT);
                        });
                        break;
                    case 4:
                        optionTitle = "LOCALIDAD";
                        if (selectedPopulation != null) {
                            optionText = selectedPopulation.getNameCity();
                        } else {
                            selectViewHolder.optionText.setHint("Elige una localidad");
                        }
                        selectViewHolder.mRootView.setOnClickListener(view -> {
                            Intent intent = new Intent(mContext, PopulationsActivity.class);
                            // An ArrayList is Serializable, so putExtra takes it through its
                            // Serializable overload under the key "cities".
                            intent.putExtra("cities", loadedPopulations);
                            ((EditProfileActivity) mContext).startActivityForResult(intent, AppConstants.K_POPULATIONS_SELECT_RESULT);
                        });
                        break;
                }
                selectViewHolder.optionTitle.setText(optionTitle);
                selectViewHolder.optionText.setText(optionText);
                break;
        }
    }

    /**
     * Each setter rebinds only the changed row, so what was typed in the other rows stays.
     */
    public void setSelectedState(State state) {
        selectedState = state;
        notifyItemChanged(3);
    }

    /**
     * Stores the new country and rebinds only row 2. The province row keeps its current state
     * until setSelectedState is called.
     */
    public void setSelectedCountry(Country country) {
        selectedCountry = country;
        notifyItemChanged(2);
    }

    /**
     * The list the choice came from is kept along with the choice, so reopening the locality
     * picker receives the same cities.
     */
    public void setSelectedPopulation(Population population, ArrayList<Population> cities) {
        selectedPopulation = population;
        loadedPopulations = cities;
        notifyItemChanged(4);
    }

    /**
     * Positions 2, 3 and 4 are pickers and 5 is the calendar; every other position, here 0, 1 and
     * 6, is a text field.
     */
    @Override
    public int getItemViewType(int position) {
        switch (position){
            case 2:
            case 3:
            case 4:
                return TYPE_PROFILE_SELECT;

            case 5:
                return TYPE_PROFILE_CALENDAR;
                default:
                    return TYPE_PROFILE_EDITABLE;
        }
    }

    public class EditableViewHolder extends CustomViewHolder {
        public TextView optionTitle;
        protected View mRootView;
        public EditText contentText;

        public EditableViewHolder(View view) {
            super(view);
            optionTitle = view.findViewById(R.id.option_title);
            contentText = view.findViewById(R.id.content_text);
            mRootView = view;
        }
    }

    public class SelectViewHolder extends CustomViewHolder {
        public TextView optionTitle;
        protected View mRootView;
        public TextView optionText;

        public SelectViewHolder(View view) {
            super(view);
            optionTitle = view.findViewById(R.id.option_title);
            optionText = view.findViewById(R.id.content_text);
            mRootView = view;
        }
    }

    /**
     * day, month and year hold the date the picker opens with: first the parsed birthdate or
     * today, then the last date picked.
     */
    public class CalendarViewHolder extends CustomViewHolder {
        public TextView optionTitle;
        protected View mRootView;
        public TextView optionText;
        public int day, month, year;

        public CalendarViewHolder(View view) {
            super(view);
            optionTitle = view.findViewById(R.id.option_title);
            optionText = view.findViewById(R.id.content_text);
            mRootView = view;
        }
    }

    /**
     * Common base so that onCreateViewHolder can return any of the three holder kinds under one
     * adapter type.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        public CustomViewHolder(View itemView) {
            super(itemView);
        }
    }
}
