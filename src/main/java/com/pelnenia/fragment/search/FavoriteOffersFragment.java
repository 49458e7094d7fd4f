/*
 * Shows the user's favorite job offers in a paged list, and gives the adapter a list of courses as
 * well. onCreate builds two response listeners and asks for the first page of offers. Each offers
 * response appends to arrayJobOffers and moves listOffset forward. It then asks for more courses
 * while there are fewer than one course per five offers. Scrolling near the end asks for the next
 * page only while totalOffers exceeds listOffset. The fields hold the lists, offsets, totals and
 * loading flags that the listeners, the scroll listener and the adapter all share.
 */
package com.pelnenia.fragment.search;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.activity.LoginActivity;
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

public class FavoriteOffersFragment extends BaseFragment {

    PreferenceManager preferenceManager;
    View fragmentView;
    ProgressDialog loading;
    RecyclerView favoriteOffersRecyclerView;
    List<JobOffer> arrayJobOffers;
    List<Course> arrayCourses;
    /**
     * Each offset is the size of its list after the last successful response. It is sent with the
     * next request so that loading continues after the items already held.
     */
    int listOffset, listCursosOffset = 0;
    SearchJobOffersResponseListener<SearchJobOfferResponse> searchJobOffersResponseListener;
    SearchCoursesResponseListener<SearchCourseResponse> searchCoursesResponseListener;
    /**
     * isLoadingJobs stops the scroll listener from sending a second offers request while one is
     * pending. isLastPage is never set to true in this class.
     */
    private boolean isLoadingCourses = false, isLoadingJobs = false, isLastPage = false;
    /**
     * Page size sent with every offers request, together with listOffset.
     */
    int NUM_JOBOFFERS_PAGINATION = 20;
    private int totalOffers = 0, totalCourses = 0;
    RelativeLayout favoriteOffersEmptyLayout;

    public static FavoriteOffersFragment newInstance() {
        return new FavoriteOffersFragment();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceManager = new PreferenceManager(Trabajosandroid.getAppContext());
        listOffset = 0;
        arrayJobOffers = new ArrayList<>();
        arrayCourses = new ArrayList<>();

        // One dialog is shared by both listeners and both load methods, so every request here
        // shows and dismisses the same dialog.
        loading = ProgressDialogGenerator.generate(getActivity());

        searchJobOffersResponseListener = new SearchJobOffersResponseListener<SearchJobOfferResponse>
                (SearchJobOfferResponse.class, Trabajosandroid.getAppContext(), loading) {
            @Override
            public void onSearchJobOffersSuccessfull(SearchJobOfferResponse objectResponse) {
                // A response that arrives once the fragment has left its activity changes nothing.
                if (getActivity() == null) return;

                switch (Integer.valueOf(objectResponse.getResult())) {
                    case AppConstants.K_API_RESPONSE_RESULT_OK:
                        // The server total, not the page size, is stored here. The scroll listener
                        // compares it with listOffset to decide whether another page exists.
                        totalOffers = objectResponse.getNumtotaljoboffers();
                        if (totalOffers > 0) {
                            arrayJobOffers.addAll(objectResponse.getJoboffers());
                            if (arrayJobOffers.size() > 0) {
                                // Stores the count of loaded offers, which the next request skips.
                                // After a first page of 20, listOffset is 20, and another page is
                                // requested only if totalOffers > 20.
                                listOffset = arrayJobOffers.size();
                                favoriteOffersRecyclerView.getAdapter().notifyDataSetChanged();
                                favoriteOffersRecyclerView.setVisibility(View.VISIBLE);
                                favoriteOffersEmptyLayout.setVisibility(View.GONE);
                            } else {
                                favoriteOffersRecyclerView.setVisibility(View.GONE);
                                favoriteOffersEmptyLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            favoriteOffersRecyclerView.setVisibility(View.GONE);
                            favoriteOffersEmptyLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                    // An expired session logs the user out, opens the login screen and finishes
                    // the host activity. totalOffers is zeroed so that no further page is
                    // requested.
                    case AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN:
                        totalOffers = 0;
                        IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "La sesi\u00f3n ha caducado");
                        RequestUtils.logoutUser(getActivity());
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().finish();
                        break;
                    default:
                        IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Ha ocurrido un error. Int\u00e9ntalo m\u00e1s tarde.");
                        break;
                }

                // The flag is cleared for every result code, and only then are courses topped up.
                // With 20 offers, needLoadMoreCourses wants 20 / 5 = 4 courses, so a request goes
                // out while fewer than 4 are loaded.
                isLoadingJobs = false;
                if (needLoadMoreCourses()) {
                    isLoadingCourses = true;
                    loadSearchCourses();
                }
            }

            @Override
            public void onSearchJobOffersError(ResponseError responseError) {
                if (getActivity() == null) return;
                isLoadingJobs = false;
                IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Ha ocurrido un error. Int\u00e9ntalo m\u00e1s tarde.");
            }

        };

        searchCoursesResponseListener = new SearchCoursesResponseListener<SearchCourseResponse>
                (SearchCourseResponse.class, Trabajosandroid.getAppContext(), loading) {
            @Override
            public void onSearchCoursesSuccessfull(SearchCourseResponse objectResponse) {
                // Only an OK result changes anything. Other codes are dropped without a message,
                // and the flag is still cleared below.
                switch (Integer.valueOf(objectResponse.getResult())) {
                    case AppConstants.K_API_RESPONSE_RESULT_OK:
                        totalCourses = objectResponse.getNumtotalcursos();
                        if (totalCourses > 0) {
                            arrayCourses.addAll(objectResponse.getCursos());
                            if (arrayCourses.size() > 0) {
                                // listCursosOffset becomes the count of loaded courses, which the
                                // next course request continues after.
                                listCursosOffset = arrayCourses.size();
                            }
                            // The adapter holds the same arrayCourses list, so refreshing it is
                            // enough to show the new courses.
                            favoriteOffersRecyclerView.getAdapter().notifyDataSetChanged();
                        }
                        break;
                    default:
                        break;
                }
                isLoadingCourses = false;
            }

            @Override
            public void onSearchCoursesError(ResponseError responseError) {
                if (getActivity() == null) return;
                isLoadingCourses = false;
                IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Ha ocurrido un error. Int\u00e9ntalo m\u00e1s tarde.");
            }

        };

        loadFavoriteOffers();
    }

    /**
     * Wants one course for every five offers, using integer division. For example, 9 offers want 1
     * course and 4 offers want none, so a short or empty offers list never triggers a course
     * request.
     */
    private boolean needLoadMoreCourses() {
        int interval = 5;
        int coursesToLoad = arrayJobOffers.size() / interval;
        return arrayCourses.size() < (coursesToLoad);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so returning to this fragment reuses it. The
        // layout manager, adapter and scroll listener are still attached again on every call.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_favorite_offers, container, false);
        }
        fragmentTitle = "Ofertas favoritas";

        LinearLayoutManager layoutManager = new LinearLayoutManager(Trabajosandroid.getAppContext());
        favoriteOffersRecyclerView = fragmentView.findViewById(R.id.search_favorite_offers_recyclerview);
        favoriteOffersRecyclerView.setLayoutManager(layoutManager);
        // The adapter wraps the same list objects that the listeners fill, so notifyDataSetChanged
        // is all that is needed to show appended items.
        SearchJobOfferRecyclerViewAdapter adapter = new SearchJobOfferRecyclerViewAdapter(getContext(), arrayJobOffers, arrayCourses, "");
        favoriteOffersRecyclerView.setAdapter(adapter);
        OverScrollDecoratorHelper.setUpOverScroll(favoriteOffersRecyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
        favoriteOffersRecyclerView.addOnScrollListener(new PaginationScrollListener(layoutManager) {
            @Override
            protected void loadMoreItems() {
                // listOffset is the number of offers loaded. No request is made once the server
                // total has been reached.
                if (!isLoadingJobs) {
                    // listOffset is the number of offers loaded. No request is made once the
                    // server total has been reached.
                    if (totalOffers > listOffset) {
                        isLoadingJobs = true;
                        loadFavoriteOffers();
                    }
                }
            }

            @Override
            public int getTotalPageCount() {
                // Offers plus courses, as reported by the last responses of each kind.
                return totalOffers + totalCourses;
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                // This reports busy only while both a job request and a course request are
                // pending. loadMoreItems makes its own check on isLoadingJobs.
                return isLoadingJobs && isLoadingCourses;
            }
        });

        favoriteOffersEmptyLayout = fragmentView.findViewById(R.id.search_favorite_offers_empty);
        Button newSearchButton = fragmentView.findViewById(R.id.search_favorite_offers_empty_new_button);
        newSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From the empty state, the button returns to the previous fragment on the back
                // stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        return fragmentView;
    }

    public void loadFavoriteOffers() {
        loading.show();
        // A network failure clears isLoadingJobs so that a later scroll can try again. It then
        // dismisses the shared dialog before the generic handling runs.
        GenericVolleyResponseErrorListener errorListener = new GenericVolleyResponseErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoadingJobs = false;
                loading.dismiss();
                super.onErrorResponse(error);
            }
        };
        // The user id is read from preferences on every call. listOffset and the page size of 20
        // step through the favorites one page at a time.
        SearchJobOffersRepository.getInstance(getActivity()).getFavoriteJobOffers(searchJobOffersResponseListener, errorListener, preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID), listOffset, NUM_JOBOFFERS_PAGINATION, AppConstants.K_LANGUAGE);
    }

    public void loadSearchCourses() {
        loading.show();
        GenericVolleyResponseErrorListener errorListener = new GenericVolleyResponseErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clearing the flag lets the next offers response request courses again.
                isLoadingCourses = false;
                loading.dismiss();
                super.onErrorResponse(error);
            }
        };
        // Passes listCursosOffset so that each call continues after the courses already loaded.
        // The other arguments are fixed values.
        SearchCoursesRepository.getInstance(getActivity()).searchCourses(searchCoursesResponseListener, errorListener, "", 100, 0, 0, 0, "", listCursosOffset, 4, AppConstants.K_CURSOS_LANGUAGE);
    }
}
