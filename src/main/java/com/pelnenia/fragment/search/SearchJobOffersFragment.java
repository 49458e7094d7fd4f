/*
 * Shows the results of a job-offer search in one scrolling list with courses mixed in, loading
 * both page by page from two server searches. onCreate builds the two response listeners and at
 * once requests the first page of offers, so setSearch must be called before the fragment is
 * created for that request to carry the query and state. Each offer response appends to the list
 * shared with the adapter, moves the offset and may start a course request, and scrolling asks for
 * further offer pages. filterSearchOffers stores new filters, empties both lists and restarts from
 * the first page.
 */
package com.pelnenia.fragment.search;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.activity.LoginActivity;
import com.pelnenia.activity.MainActivity;
import com.pelnenia.adapter.SearchJobOfferRecyclerViewAdapter;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.fragment.BaseFragment;
import com.pelnenia.listener.PaginationScrollListener;
import com.pelnenia.listener.response.GenericVolleyResponseErrorListener;
import com.pelnenia.listener.response.ResponseError;
import com.pelnenia.listener.response.SearchCoursesResponseListener;
import com.pelnenia.listener.response.SearchJobOffersResponseListener;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.Course;
import com.pelnenia.model.JobOffer;
import com.pelnenia.model.SearchCourseResponse;
import com.pelnenia.model.SearchJobOfferResponse;
import com.pelnenia.repository.SearchCoursesRepository;
import com.pelnenia.repository.SearchJobOffersRepository;
import com.pelnenia.utils.IOUtils;
import com.pelnenia.utils.ProgressDialogGenerator;
import com.pelnenia.utils.RequestUtils;

import java.util.ArrayList;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class SearchJobOffersFragment extends BaseFragment {

    View fragmentView;
    RecyclerView jobOffersRecyclerView;
    RelativeLayout jobOffersEmptyLayout;

    PreferenceManager preferenceManager;

    SearchJobOffersResponseListener<SearchJobOfferResponse> searchJobOffersResponseListener;
    SearchCoursesResponseListener<SearchCourseResponse> searchCoursesResponseListener;

    ProgressDialog loading;

    String query;
    int idState;
    /**
     * Number of offers already loaded; zero before the first page and again after a filter change.
     */
    int listOffset;
    /**
     * Counterpart of listOffset for courses, sent as the skip count of each course request.
     */
    int listCursosOffset = 0;

    /**
     * Offer to open as soon as the view is next created; set through setJobOffer and cleared once
     * its detail screen is shown.
     */
    JobOffer selectedJobOffer;
    Course selectedCourse;

    /**
     * These same list objects are handed to the adapter, so appending to or clearing them and then
     * notifying the adapter is how the screen changes.
     */
    List<JobOffer> arrayJobOffers;
    List<Course> arrayCourses;

    /**
     * Set just before a course request and cleared by the course listener or by its network error
     * listener.
     */
    private boolean isLoadingCourses = false;
    /**
     * True from a scroll-triggered offer request until its response or error, which blocks a
     * second request for the same offset; the first request from onCreate leaves it false.
     */
    private boolean isLoadingJobs = false;
    private boolean isLastPage = false;

    /**
     * Offers asked for per page.
     */
    int NUM_JOBOFFERS_PAGINATION = 20;
    /**
     * Server totals from the latest OK responses; the offer total is compared with listOffset to
     * decide whether another page exists.
     */
    private int totalOffers = 0;
    private int totalCourses = 0;

    public static SearchJobOffersFragment newInstance() {
        return new SearchJobOffersFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferenceManager = new PreferenceManager(Trabajosandroid.getAppContext());

        listOffset = 0;
        arrayJobOffers = new ArrayList<>();
        arrayCourses = new ArrayList<>();

        // The same dialog is handed to both response listeners and to the error listeners of the
        // three requests, so any of them may dismiss it.
        loading = ProgressDialogGenerator.generate(getActivity());
        searchJobOffersResponseListener = new SearchJobOffersResponseListener<SearchJobOfferResponse>(SearchJobOfferResponse.class, Trabajosandroid.getAppContext(), loading) {
            @Override
            public void onSearchJobOffersSuccessfull(SearchJobOfferResponse response) {
                // A response that arrives once the fragment has left its activity changes nothing.
                if (getActivity() == null) return;
                // Three outcomes: OK appends results, an invalid token ends the session, any other
                // code shows a generic error.
                int resultado = Integer.valueOf(response.getResult());
                if (resultado == AppConstants.K_API_RESPONSE_RESULT_OK) {
                    // Example: with a total of 45 and 20 loaded, this second page of 20 makes
                    // listOffset 40, and a later scroll asks for the last 5.
                    totalOffers = response.getNumtotaljoboffers();
                    if (totalOffers > 0) {
                        arrayJobOffers.addAll(response.getJoboffers());
                        if (arrayJobOffers.size() > 0) {
                            // Holds the count of loaded offers, which the next request sends as the
                            // number of offers to skip.
                            listOffset = arrayJobOffers.size();
                            jobOffersRecyclerView.getAdapter().notifyDataSetChanged();
                            jobOffersRecyclerView.setVisibility(View.VISIBLE);
                            jobOffersEmptyLayout.setVisibility(View.GONE);
                        } else {
                            // Reached when the server reports a total but sends no offers and none
                            // were loaded before.
                            jobOffersRecyclerView.setVisibility(View.GONE);
                            jobOffersEmptyLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A total of zero shows the empty layout with its reset button instead of
                        // the list.
                        jobOffersRecyclerView.setVisibility(View.GONE);
                        jobOffersEmptyLayout.setVisibility(View.VISIBLE);
                    }
                } else if (resultado == AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN) {
                    // Zeroing the total stops the scroll listener from asking for more pages while
                    // the user is sent to the login screen.
                    totalOffers = 0;
                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "La sesión ha caducado");
                    RequestUtils.logoutUser(getActivity());
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().finish();
                } else {
                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
                }
                // Cleared before the course check so a later scroll may request the next offer
                // page; the course check runs after every offer response, whatever its result
                // code.
                isLoadingJobs = false;
                if (needLoadMoreCourses()) {
                    isLoadingCourses = true;
                    loadSearchCourses();
                }
            }

            @Override
            public void onSearchJobOffersError(ResponseError errorResponse) {
                if (getActivity() == null) return;
                isLoadingJobs = false;
                IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
            }
        };

        searchCoursesResponseListener = new SearchCoursesResponseListener<SearchCourseResponse>(SearchCourseResponse.class, Trabajosandroid.getAppContext(), loading) {
            @Override
            public void onSearchCoursesSuccessfull(SearchCourseResponse response) {
                // Only an OK result changes anything here; any other code just clears the loading
                // flag.
                int resultado = Integer.valueOf(response.getResult());
                if (resultado == AppConstants.K_API_RESPONSE_RESULT_OK) {
                    totalCourses = response.getNumtotalcursos();
                    if (totalCourses > 0) {
                        arrayCourses.addAll(response.getCursos());
                        if (arrayCourses.size() > 0) {
                            // Same count rule as listOffset.
                            listCursosOffset = arrayCourses.size();
                        }
                        // Notified whenever the total is positive, even if this page added no
                        // courses.
                        jobOffersRecyclerView.getAdapter().notifyDataSetChanged();
                    }
                }
                isLoadingCourses = false;
            }

            @Override
            public void onSearchCoursesError(ResponseError errorResponse) {
                if (getActivity() == null) return;
                isLoadingCourses = false;
                IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
            }
        };

        loadSearchOffers();
    }

    /**
     * True while fewer than one course per five loaded offers is held, using integer division: 20
     * offers give 4, so with 0 courses a page of 4 is requested and afterwards 4 < 4 is false; at
     * 40 offers the limit is 8 and another page follows. Fewer than 5 offers never call for
     * courses.
     */
    private boolean needLoadMoreCourses() {
        int num = (arrayJobOffers.size() / 5);
        return arrayCourses.size() < num;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and kept in the field, so when the fragment comes back from the back stack
        // the same view tree is reused.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_search_offers, container, false);
        }

        // A non-empty query replaces the generic title with one naming the query.
        fragmentTitle = "Buscar ofertas de empleo";
        if (query != null && !query.equals("")) {
            fragmentTitle = "Ofertas de empleo de:\n" + query;
        }

        // A new layout manager and adapter are attached on each view creation, but the adapter
        // wraps the same two lists, so items loaded earlier reappear.
        final LinearLayoutManager llm = new LinearLayoutManager(Trabajosandroid.getAppContext());
        jobOffersRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.search_joboffers_recyclerview);
        jobOffersRecyclerView.setLayoutManager(llm);
        jobOffersRecyclerView.setAdapter(new SearchJobOfferRecyclerViewAdapter(getContext(), arrayJobOffers, arrayCourses, ""));

        OverScrollDecoratorHelper.setUpOverScroll(jobOffersRecyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);

        jobOffersRecyclerView.addOnScrollListener(new PaginationScrollListener(llm) {
            @Override
            protected void loadMoreItems() {
                // Only asks for the next page while no job request is pending and the server total
                // exceeds the loaded count (listOffset).
                if (!isLoadingJobs && totalOffers > listOffset) {
                    isLoadingJobs = true;
                    loadSearchOffers();
                }
            }

            @Override
            public int getTotalPageCount() {
                // Reports the sum of the server totals of offers and courses.
                return totalOffers + totalCourses;
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                // Reports loading only when an offer request and a course request are both flagged
                // as pending.
                return (isLoadingJobs && isLoadingCourses);
            }
        });

        jobOffersEmptyLayout = (RelativeLayout) fragmentView.findViewById(R.id.search_joboffers_empty);
        Button jobOfferEmptyResetButton = (Button) fragmentView.findViewById(R.id.search_joboffers_empty_new_button);
        jobOfferEmptyResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops the back stack at once, returning to the screen that added this one.
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });

        setHasOptionsMenu(true);

        // Opens the detail screen for an offer set through setJobOffer, on top of this one in the
        // main frame and on the back stack.
        if (selectedJobOffer != null) {
            FragmentTransaction transaction;
            final JobOfferDetailFragment frag = new JobOfferDetailFragment();
            transaction = ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction();
            frag.setJobOffer(selectedJobOffer);
            transaction.replace(R.id.frame_layout, frag);
            transaction.addToBackStack(null);
            transaction.commit();

            // Cleared so that coming back from the detail screen, which creates this view again,
            // does not reopen it.
            selectedJobOffer = null;
        }

        return fragmentView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_filters, menu);
    }

    /**
     * Every item of the menu opens the filter screen in the main frame, added to the back stack;
     * the cast expects the host to be MainActivity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentTransaction transaction;
        FilterOffersFragment frag = new FilterOffersFragment();
        transaction = ((MainActivity) getContext()).getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_layout, frag);
        transaction.addToBackStack(null);
        transaction.commit();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Must be called before onCreate, since onCreate sends the first request with these values.
     */
    public void setSearch(String query, int idState) {
        this.query = query;
        this.idState = idState;
    }

    /**
     * Requests the page that starts after the offers already loaded; the response goes to
     * searchJobOffersResponseListener, which appends it.
     */
    public void loadSearchOffers() {
        Log.d("OFFERS", "Load offers");
        loading.show();

        GenericVolleyResponseErrorListener errorListener = new GenericVolleyResponseErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clears the flag and hides the dialog before the generic handling, so a failed
                // request leaves the list ready for the next scroll to try again.
                isLoadingJobs = false;
                loading.dismiss();
                super.onErrorResponse(error);
            }
        };

        // The device country code is sent with every search, and the stored filters with every
        // page, so the later pages of a filtered search stay filtered.
        int geopais = IOUtils.getDeviceCountryCode(Trabajosandroid.getAppContext());
        // listOffset and NUM_JOBOFFERS_PAGINATION select the page: skip the loaded offers and
        // return up to 20 more.
        SearchJobOffersRepository.getInstance(getActivity())
                .searchJobOffers(
                        searchJobOffersResponseListener,
                        errorListener,
                        query,
                        geopais,
                        idState,
                        0,
                        0,
                        listOffset,
                        NUM_JOBOFFERS_PAGINATION,
                        AppConstants.K_LANGUAGE,
                        "",
                        0,
                        preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_FILTER_EDUCATION_LEVELS),
                        preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_FILTER_WORKDAYS)
                );
    }

    /**
     * Course pages are 4 items, skipping the courses already loaded.
     */
    public void loadSearchCourses() {
        loading.show();

        GenericVolleyResponseErrorListener errorListener = new GenericVolleyResponseErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the course flag is cleared here; the offer flag and both lists stay as they
                // are.
                isLoadingCourses = false;
                loading.dismiss();
                super.onErrorResponse(error);
            }
        };

        int geopais = IOUtils.getDeviceCountryCode(Trabajosandroid.getAppContext());
        SearchCoursesRepository.getInstance(getActivity())
                .searchCourses(
                        searchCoursesResponseListener,
                        errorListener,
                        query,
                        geopais,
                        idState,
                        0,
                        0,
                        "",
                        listCursosOffset,
                        4,
                        AppConstants.K_CURSOS_LANGUAGE
                );
    }

    /**
     * Saving the filters first means later scroll pages, which read them from preferences in
     * loadSearchOffers, stay as filtered as this first page.
     */
    public void filterSearchOffers(String educationlevels, String workingdays) {
        loading.show();

        preferenceManager.saveStringValue(AppConstants.K_PREFERENCES_KEY_FILTER_EDUCATION_LEVELS, educationlevels);
        preferenceManager.saveStringValue(AppConstants.K_PREFERENCES_KEY_FILTER_WORKDAYS, workingdays);

        // The filtered results replace the ones on screen.
        listOffset = 0;
        listCursosOffset = 0;
        // The adapter wraps these same lists, so the response listener's notify redraws only the
        // filtered items; with 20 filtered offers the course check then finds 0 < 4 and fetches
        // the first four courses again.
        arrayJobOffers.clear();
        arrayCourses.clear();
        // This listener only hides the dialog before the generic handling; no loading flag is
        // touched.
        GenericVolleyResponseErrorListener errorListener = new GenericVolleyResponseErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                super.onErrorResponse(error);
            }
        };

        int geopais = IOUtils.getDeviceCountryCode(Trabajosandroid.getAppContext());
        SearchJobOffersRepository.getInstance(getActivity())
                .searchJobOffers(
                        searchJobOffersResponseListener,
                        errorListener,
                        query,
                        geopais,
                        idState,
                        0,
                        0,
                        listOffset,
                        NUM_JOBOFFERS_PAGINATION,
                        AppConstants.K_LANGUAGE,
                        "",
                        0,
                        educationlevels,
                        workingdays
                );
    }

    /**
     * Takes effect on the next onCreateView, which opens the detail screen for this offer.
     */
    public void setJobOffer(JobOffer jobOffer) {
        selectedJobOffer = jobOffer;
    }

}
