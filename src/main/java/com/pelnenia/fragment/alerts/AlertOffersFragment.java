package com.pelnenia.fragment.alerts;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.pelnenia.fragment.bottombar.BottomBarFragment;
import com.pelnenia.interfaces.CreateAlertInterface;
import com.pelnenia.listener.PaginationScrollListener;
import com.pelnenia.listener.response.GenericVolleyResponseErrorListener;
import com.pelnenia.listener.response.ResponseError;
import com.pelnenia.listener.response.SearchCoursesResponseListener;
import com.pelnenia.listener.response.SearchJobOffersResponseListener;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.Alert;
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

/**
 * Lists one alert's job offers 20 per request and adds courses in batches of 4. setAlert must be
 * called before the view is created, because both requests dereference the alert; without one
 * (a screen recreated by the system) onCreateView shows the empty layout.
 */
public class AlertOffersFragment extends BaseFragment {
    View fragmentView;
    RelativeLayout alertOffersEmptyLayout;
    RecyclerView alertOffersRecyclerView;
    PreferenceManager preferenceManager;
    SearchJobOffersResponseListener<SearchJobOfferResponse> searchJobOffersResponseListener;
    SearchCoursesResponseListener<SearchCourseResponse> searchCoursesResponseListener;
    ProgressDialog loading;
    Alert alert;
    /**
     * Number of offers held, sent as the offset (offers to skip) of the next offers request.
     */
    int listOffset;
    /**
     * Number of courses held, sent as the offset of the next courses request.
     */
    int listCursosOffset = 0;

    private boolean isLoadingCourses = false;
    private boolean isLoadingJobs = false;
    private boolean isLastPage = false;
    private int totalOffers = 0;
    private int totalCourses = 0;

    List<JobOffer> arrayJobOffers;
    List<Course> arrayCourses;

    CreateAlertInterface createAlertInterface;

    public AlertOffersFragment() {
        // Required empty public constructor
    }

    public static AlertOffersFragment newInstance() {
        return new AlertOffersFragment();
    }

    public void setAlert(Alert alert) {
        this.alert = alert;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceManager = new PreferenceManager(Trabajosandroid.getAppContext());
        listOffset = 0;
        arrayJobOffers = new ArrayList<>();
        arrayCourses = new ArrayList<>();
        // Progress Dialog Creation
        loading = ProgressDialogGenerator.generate(getActivity());

        // Search Job Offers Request Listener
        searchJobOffersResponseListener = new SearchJobOffersResponseListener<SearchJobOfferResponse>(SearchJobOfferResponse.class, Trabajosandroid.getAppContext(), loading) {
            @Override
            public void onSearchJobOffersSuccessfull(SearchJobOfferResponse searchJobOfferResponse) {
                // A screen left (or recreated) before the answer has no activity to update.
                if (getActivity() == null)
                    return;
                // The result arrives as a string and Integer.valueOf throws on non-numeric text. 0
                // is success, 3 is an expired session, and any other value shows a generic error.
                int result = Integer.valueOf(searchJobOfferResponse.getResult());
                switch (result) {
                    case AppConstants.K_API_RESPONSE_RESULT_OK:
                        // This is the server's total for the whole alert, not the size of this
                        // page. Paging stops once listOffset reaches it.
                        totalOffers = searchJobOfferResponse.getNumtotaljoboffers();
                        if (totalOffers > 0) {
                            // Aqui hay ofertas
                            arrayJobOffers.addAll(searchJobOfferResponse.getJoboffers());
                            // Esto comprueba que "arrayJobOffers" no este vacio
                            if (arrayJobOffers.size() > 0) {
                                // For example, after two pages of 20 the list holds 40 offers and
                                // listOffset becomes 40.
                                listOffset = arrayJobOffers.size();
                                alertOffersRecyclerView.getAdapter().notifyDataSetChanged();
                            }
                            else {
                                // Hay ofertas de empleo pero las lista esta vacia y no las ha recibido bien
                                alertOffersRecyclerView.setVisibility(View.GONE);
                                alertOffersEmptyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            // Si no ha habido error pero no hay ofertas se mostraria este layout
                            alertOffersRecyclerView.setVisibility(View.GONE);
                            alertOffersEmptyLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                    // On an expired session the user is logged out and sent to login, and this
                    // activity is finished so back does not return to it.
                    case AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN:
                        totalOffers = 0;
                        IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "La sesión ha caducado");
                        RequestUtils.logoutUser(getActivity());
                        // Vamos al activity Login
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().finish();
                        break;
                    default:
                        IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
                }
                // Cargamos los cursos despues de las ofertas de empleo
                isLoadingJobs = false;
                // Courses are requested only after offers arrive, because the number of courses
                // wanted depends on the number of offers held.
                if (needLoadMoreCourses()) {
                    isLoadingCourses = true;
                    loadSearchCourses();
                }
                // Expects a BottomBarFragment at R.id.bottombarfragment in the host activity. It
                // is refreshed after every offers response.
                BottomBarFragment bottomBarFragment = (BottomBarFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.bottombarfragment);
                bottomBarFragment.getLoggedUserStatus();
            }

            // If an error occurs
            @Override
            public void onSearchJobOffersError(ResponseError error) {
                // Clears the flag so a later scroll can request the page again.
                isLoadingJobs = false;
                if (getActivity() != null)
                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
            }
        };

        // Search Courses Request Listener
        searchCoursesResponseListener = new SearchCoursesResponseListener<SearchCourseResponse>(SearchCourseResponse.class, Trabajosandroid.getAppContext(), loading) {
            @Override
            public void onSearchCoursesSuccessfull(SearchCourseResponse searchCourseResponse) {
                int result = Integer.valueOf(searchCourseResponse.getResult());
                switch (result) {
                    case AppConstants.K_API_RESPONSE_RESULT_OK:
                        totalCourses = searchCourseResponse.getNumtotalcursos();
                        if (totalCourses > 0) {
                            arrayCourses.addAll(searchCourseResponse.getCursos());
                            // Esto comprueba que "arrayCourses" no este vacio
                            if (arrayCourses.size() > 0) {
                                // For example, after one batch of 4 courses listCursosOffset
                                // becomes 4.
                                listCursosOffset = arrayCourses.size();
                            }
                            alertOffersRecyclerView.getAdapter().notifyDataSetChanged();
                        }
                        break;
                }
                // The flag is cleared for every result code, but only result 0 changes the list.
                isLoadingCourses = false;
            }

            // If an error occurs
            @Override
            public void onSearchCoursesError(ResponseError error) {
                isLoadingCourses = false;
                if (getActivity() != null)
                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
            }
        };

    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests the first page only while none is held: the lists persist across view
        // recreation, and later pages come from scrolling.
        if (arrayJobOffers.isEmpty())
            loadAlertOffers();
    }

    /**
     * Example: 23 offers give 23 / 5 = 4 wanted courses, so holding 3 returns true and holding 4
     * returns false.
     */
    private boolean needLoadMoreCourses() {
        // Un curso por cada 5 ofertas de empleo en la lista
        int reclamo = arrayJobOffers.size() / 5;
        if (arrayCourses.size() < reclamo) {
            return (true);
        } else {
            return (false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (fragmentView == null) {
            // The view is inflated once and reused when the fragment comes back from the back
            // stack.
            fragmentView = inflater.inflate(R.layout.fragment_alert_offers, container, false);
        }
        if (alert != null) {
            // The title is the profession name, or empty when there is none, with the state name
            // on a second line. getState must not be null.
            fragmentTitle = (alert.getProfession() != null ? alert.getProfession().getNameprofession() : "") + "\n" + alert.getState().getNamestate();
        }
        titleListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the title opens the edit form for this alert and keeps this fragment on
                // the back stack.
                EditAlertFragment editAlertFragment = new EditAlertFragment();
                FragmentTransaction fragmentTransaction = ((MainActivity) getContext()).getSupportFragmentManager().beginTransaction();
                editAlertFragment.setAlert(alert);
                fragmentTransaction.replace(R.id.frame_layout, editAlertFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        };

        // The host must be a MainActivity that implements CreateAlertInterface, otherwise the cast
        // throws.
        createAlertInterface = ((CreateAlertInterface) (MainActivity) getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(Trabajosandroid.getAppContext());
        alertOffersRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.alerta_ofertas_recyclerview);
        alertOffersRecyclerView.setLayoutManager(layoutManager);

        if (alert != null) {
            // The adapter shares both lists by reference, so addAll followed by
            // notifyDataSetChanged in the listeners updates what is shown.
            alertOffersRecyclerView.setAdapter(new SearchJobOfferRecyclerViewAdapter(getContext(), arrayJobOffers, arrayCourses, alert.getIdalert()));
        }
        OverScrollDecoratorHelper.setUpOverScroll(alertOffersRecyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
        alertOffersRecyclerView.addOnScrollListener(new PaginationScrollListener(layoutManager) {
           @Override
           protected void loadMoreItems() {
               // Returns while offers are loading, or when all are held. For example, with 40 held
               // (listOffset 40) and a total of 40, nothing more is requested.
               if (isLoadingJobs || totalOffers <= listOffset) {
                   return;
               } else {
                   isLoadingJobs = true;
                   // Solo pedimos mas ofertas si aun no tenemos todas las de la alerta
                   if (arrayJobOffers.size() < alert.getNumoffers()) {
                       loadAlertOffers();
                   }
               }
           }

           @Override
           public int getTotalPageCount() {
               // Counts items, offers plus courses, rather than pages.
               return (totalOffers + totalCourses);
           }

           @Override
           public boolean isLastPage() {
               return(isLastPage);
           }

           @Override
           public boolean isLoading() {
               return (isLoadingJobs && isLoadingCourses);
           }
        });

        alertOffersEmptyLayout = (RelativeLayout) fragmentView.findViewById(R.id.alerta_ofertas_empty);
        // Si el numero de cardViews de ofertas es 0 mostramos un layout vacio indicandolo
        if (alert != null && alert.getNumoffers() > 0) {
            alertOffersRecyclerView.setVisibility(View.VISIBLE);
            alertOffersEmptyLayout.setVisibility(View.GONE);
        }
        else {
            alertOffersRecyclerView.setVisibility(View.GONE);
            alertOffersEmptyLayout.setVisibility(View.VISIBLE);
        }
        Button createNewAlertButton = (Button) fragmentView.findViewById(R.id.alerta_ofertas_empty_new_button);
        createNewAlertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAlertInterface.onCreateAlertSelected();
            }
        });
        return (fragmentView);
    }

    public void loadAlertOffers() {
        loading.show();
        // Request the job offers
        GenericVolleyResponseErrorListener responseErrorListener = new GenericVolleyResponseErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The response listener never runs: the dialog is dismissed and the flag cleared
                // here, so a later scroll can request the page again.
                loading.dismiss();
                isLoadingJobs = false;
                super.onErrorResponse(error);
            }
        };
        SearchJobOffersRepository repository = SearchJobOffersRepository.getInstance(getActivity());
        // Fixed page size 20 in language "es". Country, state, area and profession must all be set
        // on the alert, even though the title tolerates a null profession.
        repository.searchJobOffers(searchJobOffersResponseListener, responseErrorListener, "", alert.getCountry().getIdcountry(), alert.getState().getIdstate(), alert.getArea().getIdarea(), alert.getProfession().getIdprofession(), listOffset, 20, AppConstants.K_LANGUAGE, alert.getIdalert(), 0, "", "");
    }

    public void loadSearchCourses() {
        loading.show();
        // Request the courses
        GenericVolleyResponseErrorListener responseErrorListener = new GenericVolleyResponseErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                isLoadingCourses = false;
                super.onErrorResponse(error);
            }
        };
        SearchCoursesRepository repository = SearchCoursesRepository.getInstance(getActivity());
        // Courses are requested 4 at a time starting from listCursosOffset.
        repository.searchCourses(searchCoursesResponseListener, responseErrorListener, "", alert.getCountry().getIdcountry(), alert.getState().getIdstate(), alert.getArea().getIdarea(), alert.getProfession().getIdprofession(), alert.getIdalert(), listCursosOffset, 4, AppConstants.K_CURSOS_LANGUAGE);
    }
}
