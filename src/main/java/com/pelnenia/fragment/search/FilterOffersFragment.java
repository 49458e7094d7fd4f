/*
 * Shows a two-column grid of filter choices for education levels and work days, and hands the
 * chosen values to the host activity. onCreate starts a chain of two requests. Education levels
 * load first, and work days are requested only when the levels load successfully. The work days
 * response then builds the adapter from both lists. The filter button reads the selections from
 * the adapter as strings and passes them on through FilterInterface, and the clear button resets
 * them.
 */
package com.pelnenia.fragment.search;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.activity.LoginActivity;
import com.pelnenia.activity.MainActivity;
import com.pelnenia.adapter.FilterRecyclerViewAdapter;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.fragment.BaseFragment;
import com.pelnenia.interfaces.FilterInterface;
import com.pelnenia.listener.response.GenericVolleyResponseErrorListener;
import com.pelnenia.listener.response.MainCurriculumResponseListener;
import com.pelnenia.listener.response.ResponseError;
import com.pelnenia.listener.response.SearchJobOffersResponseListener;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.EducationLevel;
import com.pelnenia.model.EducationLevelsResponse;
import com.pelnenia.model.WorkDay;
import com.pelnenia.model.WorkDayResponse;
import com.pelnenia.repository.CurriculumsRepository;
import com.pelnenia.repository.SearchJobOffersRepository;
import com.pelnenia.utils.IOUtils;
import com.pelnenia.utils.ProgressDialogGenerator;
import com.pelnenia.utils.RequestUtils;

import java.util.ArrayList;
import java.util.List;

public class FilterOffersFragment extends BaseFragment {

    View fragmentView;
    RecyclerView filtersRecyclerView;
    PreferenceManager preferenceManager;
    List<WorkDay> workDays;
    List<EducationLevel> educationLevels;
    /**
     * This is the host activity, which receives the selected filters.
     */
    FilterInterface filterInterface;

    public static FilterOffersFragment newInstance() {
        return new FilterOffersFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceManager = new PreferenceManager(Trabajosandroid.getAppContext());
        workDays = new ArrayList<>();
        educationLevels = new ArrayList<>();
        // The requests start before the view exists. The adapter is set only when the work days
        // arrive, and that handler uses filtersRecyclerView, which is assigned in onCreateView.
        loadFilters();
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // MainActivity.
        filterInterface = (MainActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and then reused. The grid and the buttons are wired again on
        // each call.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_filters, container, false);
        }
        fragmentTitle = "Buscar ofertas de empleo";
        filtersRecyclerView = fragmentView.findViewById(R.id.filters_recyclerview);

        // Two spans per row. The span lookup below decides how many of them each item takes.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(Trabajosandroid.getAppContext(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 1 takes the whole row, every other type takes one column
                if (filtersRecyclerView.getAdapter().getItemViewType(position) != 1) {
                    return 1;
                }
                return 2;
            }
        });
        filtersRecyclerView.setLayoutManager(gridLayoutManager);
        Button filterButton = fragmentView.findViewById(R.id.filter_button);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter keeps every tick, also those of rows off screen.
                FilterRecyclerViewAdapter adapter = (FilterRecyclerViewAdapter) filtersRecyclerView.getAdapter();
                String selectedEducationLevels = adapter.getSelectedEducationLevels();
                String selectedWorkdays = adapter.getSelectedWorkDays();

                // Both selections go to the activity together, in one call.
                filterInterface.onFilterSelected(selectedEducationLevels,selectedWorkdays);


            }
        });

        Button clearButton = fragmentView.findViewById(R.id.clear_filters_button);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecks every row, also those off screen.
                ((FilterRecyclerViewAdapter) filtersRecyclerView.getAdapter()).clearSelection();
            }
        });
        return fragmentView;
    }

    /**
     * Only the education levels are requested here. The work days request comes from the success
     * handler of the levels.
     */
    private void loadFilters() {
        getEducationLevels();
    }

    private void getWorkDays() {
        // The dialog uses the activity when attached, and the application context otherwise.
        ProgressDialog progressDialog = null;
        if (getActivity() != null) {
            progressDialog = ProgressDialogGenerator.generate(getActivity());
        } else {
            progressDialog = ProgressDialogGenerator.generate(Trabajosandroid.getAppContext());
        }
        if (progressDialog != null && !progressDialog.isShowing()) {
            // Showing a dialog can fail when there is no activity window. That failure is
            // swallowed so that the request below is still sent.
            try {
                progressDialog.show();
            } catch (Exception e) {

            }
        }

        SearchJobOffersResponseListener<WorkDayResponse> workDayResponseListener = new SearchJobOffersResponseListener<WorkDayResponse>
                (WorkDayResponse.class, Trabajosandroid.getAppContext(), progressDialog) {
            @Override
            public void onSearchJobOffersSuccessfull(WorkDayResponse workDayResponse) {
                // A response that arrives once the fragment has left its activity changes nothing.
                if (getActivity() == null) return;

                switch (Integer.valueOf(workDayResponse.getResult())) {
                    case AppConstants.K_API_RESPONSE_RESULT_OK:
                        // Work days are appended and not cleared, so each call adds to the list. A
                        // new adapter is built over both lists here, and this is the point where
                        // the grid first gets content.
                        workDays.addAll(workDayResponse.getWorkdays());
                        filtersRecyclerView.setAdapter(new FilterRecyclerViewAdapter(educationLevels, workDays));

                        break;
                    // An expired session shows a message, logs the user out, opens the login
                    // screen and finishes the host activity.
                    case AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN:
                        IOUtils.createErrorDialog(Trabajosandroid.getAppContext(), getString(R.string.alert_title), "La sesi\u00f3n ha caducado");
                        RequestUtils.logoutUser(Trabajosandroid.getAppContext());
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().finish();
                        break;
                    default:
                        IOUtils.createErrorDialog(Trabajosandroid.getAppContext(), getString(R.string.alert_title), "Ha ocurrido un error. Int\u00e9ntalo m\u00e1s tarde.");
                        break;
                }
            }

            @Override
            public void onSearchJobOffersError(ResponseError responseError) {
                // When detached, the error is ignored. Otherwise a generic message is shown.
                if (getActivity() == null) return;
                IOUtils.createErrorDialog(Trabajosandroid.getAppContext(), getString(R.string.alert_title), "Ha ocurrido un error. Int\u00e9ntalo m\u00e1s tarde.");
            }
        };

        GenericVolleyResponseErrorListener errorListener = new GenericVolleyResponseErrorListener(Trabajosandroid.getAppContext()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        };

        // The language constant selects which translation of the work day names is returned.
        SearchJobOffersRepository.getInstance(getActivity()).getWorkdays(workDayResponseListener, errorListener, AppConstants.K_LANGUAGE);
    }

    private void getEducationLevels() {
        MainCurriculumResponseListener<EducationLevelsResponse> educationLevelsResponseListener = new MainCurriculumResponseListener<EducationLevelsResponse>
                (EducationLevelsResponse.class, Trabajosandroid.getAppContext(), null) {
            @Override
            public void onGetMainCurriculumSuccessfull(EducationLevelsResponse educationLevelsResponse) {
                if (getActivity() == null) return;
                switch (Integer.valueOf(educationLevelsResponse.getResult())) {
                    case AppConstants.K_API_RESPONSE_RESULT_OK:
                        // The list is cleared first, so a repeated response replaces the levels
                        // instead of adding a second copy.
                        educationLevels.clear();
                        educationLevels.addAll(educationLevelsResponse.getEducationlevels());
                        // The work days request starts only after the levels succeed. As a result,
                        // the adapter always has the levels when it is built.
                        getWorkDays();

                        break;
                    case AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN:
                        IOUtils.createErrorDialog(Trabajosandroid.getAppContext(), getString(R.string.alert_title), "La sesi\u00f3n ha caducado");
                        RequestUtils.logoutUser(Trabajosandroid.getAppContext());
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().finish();
                        break;
                    // Any other result code ends the chain silently. No work days request is made
                    // and no adapter is set.
                    default:

                        break;
                }
            }

            @Override
            public void onGetMainCurriculumError(ResponseError responseError) {
            }
        };

        GenericVolleyResponseErrorListener errorListener = new GenericVolleyResponseErrorListener(Trabajosandroid.getAppContext()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        };

        // The application context is used here because this runs from onCreate, where the
        // repository does not need the activity.
        CurriculumsRepository.getInstance(Trabajosandroid.getAppContext()).getEducationLevels(educationLevelsResponseListener, errorListener, AppConstants.K_LANGUAGE);
    }
}
