/*
 * Lists the signed-in user's candidatures, reloaded from the repository on each resume, with an
 * empty-state panel and a popup menu that filters them by folder. The folder is the int
 * currentFolder: 0 shows all, 1 to 6 each match one state text, and 7 matches highlighted ones.
 * toggleCandidaturesFilter builds the menu. prepareOptionsMenu creates the predicate and labels
 * each item with its count. An item click sets currentFolder and refilters arrayCandidatures into
 * filteredCandidatures. A candidature given through setCandidature before onCreate makes onCreate
 * open its detail screen straight away.
 */
package com.pelnenia.fragment.candidaturas;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.activity.LoginActivity;
import com.pelnenia.activity.MainActivity;
import com.pelnenia.adapter.CandidatureRecyclerViewAdapter;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.fragment.BaseFragment;
import com.pelnenia.fragment.bottombar.BottomBarFragment;
import com.pelnenia.listener.response.CandidaturesResponseListener;
import com.pelnenia.listener.response.GenericVolleyResponseErrorListener;
import com.pelnenia.listener.response.ResponseError;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.Candidature;
import com.pelnenia.model.CandidatureResponse;
import com.pelnenia.repository.CandidaturesRepository;
import com.pelnenia.utils.IOUtils;
import com.pelnenia.utils.ProgressDialogGenerator;
import com.pelnenia.utils.RequestUtils;

import java.util.ArrayList;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

/**
 * Result codes:
 *
 * Request successful: "0"
 *
 * Session expired: "3"
 */
public class CandidaturesFragment extends BaseFragment {

    /**
     * Root view inflated once and returned again on later onCreateView calls.
     */
    View fragmentView;

    PreferenceManager preferenceManager;

    /**
     * Gets a new adapter each time the data or the filter changes; an existing adapter is never
     * updated in place.
     */
    RecyclerView candidaturesRecyclerView;

    // Predicate to filter the candidatures inbox list
    Predicate<Candidature> candidaturePredicate;

    // List with all candidatures
    List<Candidature> arrayCandidatures;

    // List of candidatures filtered
    List<Candidature> filteredCandidatures;

    /**
     * Shown in place of the list when the server reports no candidatures or returns an empty list.
     */
    RelativeLayout candidaturesEmptyLayout;

    Button candidaturesEmptyButton;

    /**
     * Set through setCandidature; if present at onCreate, the detail screen for it is opened on
     * top of this list.
     */
    Candidature candidature;

    // Menu to filter user applications
    PopupMenu filterMenu;

    // Currently selected filter folder
    int currentFolder = 0;

    // =============================================== //
    // ================ LIFECYCLE METHODS ============ //
    // =============================================== //

    public static CandidaturesFragment newInstance() {
        return new CandidaturesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceManager = new PreferenceManager(Trabajosandroid.getAppContext());

        // Both lists start empty, so a filter menu opened before the first load answers shows
        // every count as 0 and every item disabled.
        arrayCandidatures = new ArrayList<>();
        filteredCandidatures = new ArrayList<>();

        // If candidature is set, we launch the candidature detail fragment automatically
        if (candidature != null) {
            // Needs the host to be a MainActivity; the detail fragment replaces the content frame
            // and the swap goes on the back stack, so Back returns to this list.
            FragmentTransaction transaction = ((MainActivity)getActivity()).getSupportFragmentManager().beginTransaction();
            CandidatureDetailFragment candidatureDetailFragment = new CandidatureDetailFragment();
            candidatureDetailFragment.setCandidature(candidature);
            transaction.replace(R.id.frame_layout, candidatureDetailFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates; later calls reuse the kept view.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_candidatures, container, false);
        }
        fragmentTitle = "Mis candidaturas";

        // Set the adapter
        candidaturesRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.candidaturas_recyclerview);
        candidaturesRecyclerView.setLayoutManager(new LinearLayoutManager(Trabajosandroid.getAppContext()));
        // Add scroll bouncing on lists
        OverScrollDecoratorHelper.setUpOverScroll(candidaturesRecyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);

        candidaturesEmptyLayout = (RelativeLayout) fragmentView.findViewById(R.id.candidaturas_empty);
        candidaturesEmptyButton = (Button) fragmentView.findViewById(R.id.candidaturas_empty_button);

        // Click on the empty-list button switches to bottom bar tab 1
        candidaturesEmptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the bottom bar by its container id in the host activity and switches it
                // to the search tab.
                BottomBarFragment bottombarfragment = (BottomBarFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.bottombarfragment);
                // Click on bottombar tab 1, open tab fragment
                bottombarfragment.setTabAtPosition(BottomBarFragment.SEARCH_POSITION);
            }
        });

        // Reports this screen as "Candidaturas" to Firebase Analytics each time the view is
        // created.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        firebaseAnalytics.setCurrentScreen(getActivity(), "Candidaturas", null);

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading here fetches the list again whenever the fragment comes back, for example
        // after Back from a detail screen.
        loadCandidaturesList();
    }

    //==============================================//
    //==============================================//
    //===================  DATA  ===================//
    //==============================================//
    //==============================================//

    /**
     * Updates the filter menu items with the number of candidatures in each folder
     */
    private void prepareOptionsMenu() {
        // The predicate reads the field currentFolder when it is applied, not a copy. The loop
        // below therefore reassigns the field to count each folder, and the selected folder is
        // saved here to be restored at the end.
        final int lastItem = currentFolder;
        candidaturePredicate = new Predicate<Candidature>() {
            @Override
            public boolean apply(Candidature candidature) {
                boolean result = false;
                switch (currentFolder) {
                    case 0: result = true; /* All Inbox items */ break;
                    // Each state folder compares the candidature's state text by exact,
                    // case-sensitive equals; a folder number outside 0 to 7 matches nothing.
                    case 1: if (candidature.getState().equals("Recibido")) result = true; /* Received */ break;
                    case 2: if (candidature.getState().equals("Leído")) result = true; /* Read */ break;
                    case 3: if (candidature.getState().equals("Preseleccionado")) result = true; /* Preselected */ break;
                    case 4: if (candidature.getState().equals("Seleccionado")) result = true; /* Selected */ break;
                    case 5: if (candidature.getState().equals("Desestimado")) result = true; /* Excluded */ break;
                    case 6: if (candidature.getState().equals("Proceso Cerrado")) result = true; /* Closed */ break;
                    // A candidature counts as highlighted when isHighlighted() is above zero.
                    case 7: if (candidature.isHighlighted() > 0) result = true; /* Highlighted */ break;
                }
                return result;
            }

            @Override
            public boolean test(@NullableDecl Candidature candidature) {
                // Forwards to apply, so both predicate interfaces give the same answer.
                return apply(candidature);
            }
        };

        // Update all filter options
        for (int i = 0; i < 8; i++) {
            currentFolder = i;
            int itemCount = Iterables.size(Iterables.filter(arrayCandidatures, candidaturePredicate));
            MenuItem menuitem;
            switch (i) {
                case 0:
                    // filterMenu must already hold the inflated candidatures_filter menu, since
                    // items are looked up by id; toggleCandidaturesFilter inflates it just before
                    // calling this method.
                    menuitem = filterMenu.getMenu().findItem(R.id.candidatures_todas);
                    menuitem.setTitle("Todas (" + itemCount + ")");
                    // The shortcut stores the folder number as the char whose code is i, not the
                    // digit character; the click listener turns it back into i. Only the item for
                    // the saved folder is marked checked.
                    menuitem.setNumericShortcut((char)i);
                    if (i == lastItem) {
                        menuitem.setChecked(true);
                    }
                    // Items with no matching candidature are disabled so an empty folder cannot be
                    // picked.
                    if (itemCount > 0)
                        menuitem.setEnabled(true);
                    else
                        menuitem.setEnabled(false);
                    break;
                // Each remaining case repeats case 0 with its own menu id and title label.
                case 1:
                    menuitem = filterMenu.getMenu().findItem(R.id.candidatures_recibidas);
                    menuitem.setTitle("Recibidas (" + itemCount + ")");
                    menuitem.setNumericShortcut((char)i);
                    if (i == lastItem) {
                        menuitem.setChecked(true);
                    }
                    if (itemCount > 0)
                        menuitem.setEnabled(true);
                    else
                        menuitem.setEnabled(false);
                    break;
                case 2:
                    menuitem = filterMenu.getMenu().findItem(R.id.candidatures_leidas);
                    menuitem.setTitle("Leídas (" + itemCount + ")");
                    menuitem.setNumericShortcut((char)i);
                    if (i == lastItem) {
                        menuitem.setChecked(true);
                    }
                    if (itemCount > 0)
                        menuitem.setEnabled(true);
                    else
                        menuitem.setEnabled(false);
                    break;
                case 3:
                    menuitem = filterMenu.getMenu().findItem(R.id.candidatures_preseleccionadas);
                    menuitem.setTitle("Preseleccionadas (" + itemCount + ")");
                    menuitem.setNumericShortcut((char)i);
                    if (i == lastItem) {
                        menuitem.setChecked(true);
                    }
                    if (itemCount > 0)
                        menuitem.setEnabled(true);
                    else
                        menuitem.setEnabled(false);
                    break;
                case 4:
                    menuitem = filterMenu.getMenu().findItem(R.id.candidatures_seleccionadas);
                    menuitem.setTitle("Seleccionadas (" + itemCount + ")");
                    menuitem.setNumericShortcut((char)i);
                    if (i == lastItem) {
                        menuitem.setChecked(true);
                    }
                    if (itemCount > 0)
                        menuitem.setEnabled(true);
                    else
                        menuitem.setEnabled(false);
                    break;
                case 5:
                    menuitem = filterMenu.getMenu().findItem(R.id.candidatures_desestimadas);
                    menuitem.setTitle("Desestimadas (" + itemCount + ")");
                    menuitem.setNumericShortcut((char)i);
                    if (i == lastItem) {
                        menuitem.setChecked(true);
                    }
                    if (itemCount > 0)
                        menuitem.setEnabled(true);
                    else
                        menuitem.setEnabled(false);
                    break;
                case 6:
                    menuitem = filterMenu.getMenu().findItem(R.id.candidatures_cerradas);
                    menuitem.setTitle("Cerradas (" + itemCount + ")");
                    menuitem.setNumericShortcut((char)i);
                    if (i == lastItem) {
                        menuitem.setChecked(true);
                    }
                    if (itemCount > 0)
                        menuitem.setEnabled(true);
                    else
                        menuitem.setEnabled(false);
                    break;
                case 7:
                    menuitem = filterMenu.getMenu().findItem(R.id.candidatures_destacadas);
                    menuitem.setTitle("Destacadas (" + itemCount + ")");
                    menuitem.setNumericShortcut((char)i);
                    if (i == lastItem) {
                        menuitem.setChecked(true);
                    }
                    if (itemCount > 0)
                        menuitem.setEnabled(true);
                    else
                        menuitem.setEnabled(false);
                    break;
            }
        }
        // Restores the selected folder after the counting loop overwrote it.
        currentFolder = lastItem;
    }

    /**
     * Load the candidatures list
     */
    private void loadCandidaturesList() {
        // A network failure closes this dialog in the error listener; the dialog is also handed to
        // the response listener.
        final ProgressDialog loading = ProgressDialogGenerator.generate(getActivity());
        loading.show();

        CandidaturesResponseListener responseListener = new CandidaturesResponseListener<CandidatureResponse>(CandidatureResponse.class,
                Trabajosandroid.getAppContext(), loading) {
            @Override
            public void onCandidaturesSuccessfull(CandidatureResponse response) {
                // A screen left before the answer shows nothing.
                if (CandidaturesFragment.this.getActivity() == null)
                    return;
                // Integer.valueOf parses the result text and throws NumberFormatException when it
                // is not a decimal integer.
                int result = Integer.valueOf(response.getResult());
                switch (result) {
                    /**** REQUEST SUCCESSFUL ****/
                    case AppConstants.K_API_RESPONSE_RESULT_OK:
                        // If the user has any candidatures.
                        if (response.getNumtotalapplications() > 0) {
                            // Both the reported total and the returned list are checked: a
                            // positive total with an empty list still shows the empty panel.
                            arrayCandidatures = response.getApplications();

                            // If the returned list is not empty.
                            if (arrayCandidatures.size() > 0) {
                                candidaturesEmptyLayout.setVisibility(View.GONE);
                                candidaturesRecyclerView.setVisibility(View.VISIBLE);
                                // The filtered list becomes the same list object as the full one,
                                // not a copy, so after each reload the list is shown unfiltered.
                                filteredCandidatures = arrayCandidatures;
                                
                                candidaturesRecyclerView.setAdapter(new CandidatureRecyclerViewAdapter(
                                        filteredCandidatures
                                ));
                            } else {
                                candidaturesEmptyLayout.setVisibility(View.VISIBLE);
                                candidaturesRecyclerView.setVisibility(View.GONE);
                            }
                        } else {
                            candidaturesEmptyLayout.setVisibility(View.VISIBLE);
                            candidaturesRecyclerView.setVisibility(View.GONE);
                        }
                        break;
                    /**** REQUEST REJECTED. THE TOKEN/SESSION IS NOT VALID ****/
                    case AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN:
                        // On an expired session the user sees an alert, stored user data is
                        // cleared, the login screen opens and the host activity finishes.
                        IOUtils.createErrorDialog(CandidaturesFragment.this.getActivity(), CandidaturesFragment.this.getString(R.string.alert_title), "La sesión ha caducado");
                        // We erase old user data
                        RequestUtils.logoutUser(CandidaturesFragment.this.getActivity());
                        // Call to LoginActivity
                        Intent intentLogin = new Intent(CandidaturesFragment.this.getActivity(), LoginActivity.class);
                        CandidaturesFragment.this.startActivity(intentLogin);
                        CandidaturesFragment.this.getActivity().finish();
                        break;
                    /**** REQUEST FAILED DUE TO UNKNOWN REASON ****/
                    default:
                        // Any other result code shows a generic try-later alert.
                        IOUtils.createErrorDialog(CandidaturesFragment.this.getActivity(), CandidaturesFragment.this.getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
                        break;
                }
            }

            @Override
            public void onCandidaturesError(ResponseError error) {
                // The alert is shown only while the fragment is still attached to an activity.
                if (CandidaturesFragment.this.getActivity() != null)
                    IOUtils.createErrorDialog(CandidaturesFragment.this.getActivity(), CandidaturesFragment.this.getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
            }
        };

        GenericVolleyResponseErrorListener errorListener = new GenericVolleyResponseErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismissed before delegating to the base listener so the dialog does not stay
                // open on a network error.
                loading.dismiss();
                super.onErrorResponse(error);
            }
        };


        // Execute the request
        CandidaturesRepository repository = CandidaturesRepository.getInstance(Trabajosandroid.getAppContext());
        // Sends the stored user id with the arguments 0 and 1000 and the app language; the answer
        // arrives on responseListener or errorListener.
        repository.getCandidaturas(responseListener, errorListener, preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID), 0, 1000, AppConstants.K_LANGUAGE);
    }

    //==============================================//
    //==============================================//
    //============== UI INTERACTION ================//
    //==============================================//
    //==============================================//

    public void setCandidature(Candidature candidature) {
        this.candidature = candidature;
    }

    /*********** POP_UP MENU TO FILTER CANDIDATURES INBOX **********/
    public void toggleCandidaturesFilter(ImageButton candidaturesFilterButton) {
        // A non-null filterMenu is treated as open: the call closes it and clears the field, so
        // the next call builds a fresh menu.
        if (filterMenu != null) {
            filterMenu.dismiss();
            filterMenu = null;
        } else {
            // Anchored to the filter button. prepareOptionsMenu must run after inflation, because
            // it finds items by id and also creates the predicate the click listener uses.
            filterMenu = new PopupMenu(getActivity(), candidaturesFilterButton, Gravity.RIGHT);
            filterMenu.getMenuInflater().inflate(R.menu.candidatures_filter, filterMenu.getMenu());
            prepareOptionsMenu();

            filterMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Get the shortcut set to the item to set the current filter folder ID
                    currentFolder = Integer.valueOf(item.getNumericShortcut());

                    // Filter current array of candidatures by the selected item category
                    Iterable<Candidature> result = Iterables.filter(arrayCandidatures, candidaturePredicate);

                    // Convert the iterables to general list
                    List<Candidature> list = new ArrayList<>();
                    // Copies the lazy filtered view into a new list; arrayCandidatures is left
                    // untouched, so each later filter starts from the full set.
                    for (Candidature item2 : result)
                        list.add(item2);

                    // Add new list to inbox adapter
                    filteredCandidatures = list;
                    candidaturesRecyclerView.setAdapter(new CandidatureRecyclerViewAdapter(
                            filteredCandidatures
                    ));

                    // Cleared after a pick, so the next toggle builds a new menu with fresh
                    // counts.
                    filterMenu = null;
                    return true;
                }
            });
            filterMenu.show();
        }
    }

}
