/*
 * Runs the bottom tab bar, which switches the fragment in frame_layout between the profile,
 * search, applications and alerts screens, highlights the chosen tab and shows unread counts.
 * onCreateView inflates the layout, looks up the views, wires the tab click listeners and a back
 * stack listener, and requests the user's status when someone is logged in. Tab clicks and
 * setTabAtPosition both set selectedSection, repaint through updateBottomBarItems and replace the
 * container without adding to the back stack. An OK status response fills the badges and the
 * launcher icon count and stores the email and verification flag in preferences; an invalid-token
 * response logs the user out.
 */
package com.pelnenia.fragment.bottombar;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.activity.LoginActivity;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.fragment.alerts.AlertsFragment;
import com.pelnenia.fragment.candidaturas.CandidaturesFragment;
import com.pelnenia.fragment.profile.ProfileFragment;
import com.pelnenia.fragment.search.SearchFragment;
import com.pelnenia.listener.response.GenericVolleyResponseErrorListener;
import com.pelnenia.listener.response.ResponseError;
import com.pelnenia.listener.response.UserStatusResponseListener;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.UserStatusResponse;
import com.pelnenia.repository.AccountRepository;
import com.pelnenia.utils.RequestUtils;

import java.util.Objects;

import me.leolin.shortcutbadger.ShortcutBadger;

public class BottomBarFragment extends Fragment {

    /**
     * Tab indices used by selectedSection and setTabAtPosition. setTabAtPosition ignores any other
     * value, and updateBottomBarItems leaves every tab grey for one.
     */
    public static final int PROFILE_POSITION = 0;

    public static final int SEARCH_POSITION = 1;

    public static final int CANDIDATURES_POSITION = 2;

    public static final int ALERTS_POSITION = 3;

    /**
     * La barra y su layout contenedor
     */
    public LinearLayout bottomBar;
    /**
     * Hidden and shown together with bottomBar by the back stack listener registered in
     * configureBottomBar.
     */
    public RelativeLayout bottomBarLayout;

    /**
     * Los botones de la barra
     */
    private RelativeLayout buscarLayout;
    private RelativeLayout candidaturasLayout;
    private RelativeLayout alertasLayout;
    private RelativeLayout perfilLayout;

    /**
     * Los textos de la barra
     */
    private TextView buscarText;
    private TextView candidaturasText;
    private TextView alertasText;
    private TextView perfilText;

    /**
     * Los badge de notificaciones
     */
    private TextView candidaturasBadge;
    private TextView alertasBadge;

    /**
     * Las imagenes de la barra
     */
    private ImageView buscarImage;
    private ImageView candidaturasImage;
    private ImageView alertasImage;
    private ImageView perfilImage;

    /**
     * PREFERENCES MANAGER
     */
    PreferenceManager preferenceManager;

    /**
     * The highlight starts on the profile, the screen MainActivity shows first. No fragment is
     * placed from this class until a tab is clicked or setTabAtPosition is called.
     */
    private int selectedSection = PROFILE_POSITION;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.bottombar, container, false);

        bottomBar = view.findViewById(R.id.bottomBar);
        bottomBarLayout = view.findViewById(R.id.bottomBarLayout);

        loadViews();

        configureBottomBar();

        // Created before the status request because the response listener saves into it, and the
        // request reads the user id from it.
        preferenceManager = new PreferenceManager(Trabajosandroid.getAppContext());

        // With no logged-in user no request is sent, so both badges keep whatever text the layout
        // gives them.
        if (RequestUtils.isUserLogged(Trabajosandroid.getAppContext())) {
            getLoggedUserStatus();
        }


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Carga todas las imagenes/textos de la bottom bar
     */
    private void loadViews() {
        // Must run before configureBottomBar, whose final updateBottomBarItems call paints these
        // views. Every lookup goes through bottomBar, so these views have to sit inside it.
        buscarImage = bottomBar.findViewById(R.id.imageView2);
        candidaturasImage = bottomBar.findViewById(R.id.imageView3);
        alertasImage = bottomBar.findViewById(R.id.imageView4);
        perfilImage = bottomBar.findViewById(R.id.imageView5);

        buscarText = bottomBar.findViewById(R.id.textView);
        candidaturasText = bottomBar.findViewById(R.id.textView2);
        alertasText = bottomBar.findViewById(R.id.textView3);
        perfilText = bottomBar.findViewById(R.id.textView4);

        alertasBadge = bottomBar.findViewById(R.id.alertasBadge);
        candidaturasBadge = bottomBar.findViewById(R.id.candidaturasBadge);
    }

    /**
     * Configura todos los listeners de los botones
     */
    public void configureBottomBar() {

        buscarLayout = bottomBar.findViewById(R.id.buscarLayout);
        // Each click replaces the container with a new fragment instance, even when this tab is
        // already selected.
        buscarLayout.setOnClickListener(view -> {
            selectedSection = SEARCH_POSITION;
            updateBottomBarItems();
            setFragment(SearchFragment.newInstance());
        });

        candidaturasLayout = bottomBar.findViewById(R.id.candidaturasLayout);
        candidaturasLayout.setOnClickListener(view -> {
            selectedSection = CANDIDATURES_POSITION;
            updateBottomBarItems();
            setFragment(CandidaturesFragment.newInstance());
        });

        alertasLayout = bottomBar.findViewById(R.id.alertasLayout);
        alertasLayout.setOnClickListener(view -> {
            selectedSection = ALERTS_POSITION;
            updateBottomBarItems();
            setFragment(AlertsFragment.newInstance());
        });

        perfilLayout = bottomBar.findViewById(R.id.perfilLayout);
        perfilLayout.setOnClickListener(view -> {
            selectedSection = PROFILE_POSITION;
            updateBottomBarItems();
            setFragment(ProfileFragment.newInstance());
        });

        // The bar is hidden while any entry is on the back stack. setFragment never adds one, so
        // only pushed screens, such as the favorites or filter screens opened from the top bar,
        // hide it; popping back to depth 0 shows it again. requireNonNull throws if the fragment
        // has no activity.
        Objects.requireNonNull(getActivity()).getSupportFragmentManager().addOnBackStackChangedListener(
                () -> {
                    if (Objects.requireNonNull(getActivity()).getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        bottomBar.setVisibility(View.GONE);
                        bottomBarLayout.setVisibility(View.GONE);
                    } else {
                        bottomBarLayout.setVisibility(View.VISIBLE);
                        bottomBar.setVisibility(View.VISIBLE);
                    }
                });

        // Paints the initial selection, which is PROFILE_POSITION unless something has already
        // changed it.
        updateBottomBarItems();
    }

    /**
     * Cambiamos el color de todos los items de la bottomBar
     */
    private void deactivateAllFields() {
        // Greys every label and both badges so updateBottomBarItems can recolor just the selected
        // tab. A badge's color follows its tab; for example, the alerts badge is blue only while
        // the alerts tab is selected.
        buscarText.setTextColor(getContext().getColor(R.color.colorGreyPrimary));
        candidaturasText.setTextColor(getContext().getColor(R.color.colorGreyPrimary));
        alertasText.setTextColor(getContext().getColor(R.color.colorGreyPrimary));
        perfilText.setTextColor(getContext().getColor(R.color.colorGreyPrimary));
        alertasBadge.setTextColor(getContext().getColor(R.color.colorGreyPrimary));
        candidaturasBadge.setTextColor(getContext().getColor(R.color.colorGreyPrimary));

        buscarImage.setColorFilter(R.color.colorGreyPrimary, PorterDuff.Mode.MULTIPLY);
        buscarImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorGreyPrimary), PorterDuff.Mode.SRC_IN);

        candidaturasImage.setColorFilter(R.color.colorGreyPrimary, PorterDuff.Mode.MULTIPLY);
        candidaturasImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorGreyPrimary), PorterDuff.Mode.SRC_IN);

        alertasImage.setColorFilter(R.color.colorGreyPrimary, PorterDuff.Mode.MULTIPLY);
        alertasImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorGreyPrimary), PorterDuff.Mode.SRC_IN);

        perfilImage.setColorFilter(R.color.colorGreyPrimary, PorterDuff.Mode.MULTIPLY);
        perfilImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorGreyPrimary), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Actualizamos el estilo de todos los items de la barra segun el tab seleccionado
     */
    private void updateBottomBarItems() {
        deactivateAllFields();

        // Profile and search have no badge, so only the applications and alerts cases recolor one.
        switch (selectedSection) {
            case PROFILE_POSITION:
                perfilText.setTextColor(getContext().getColor(R.color.colorPrimaryBlue));
                perfilImage.setColorFilter(R.color.colorPrimaryBlue, PorterDuff.Mode.MULTIPLY);
                perfilImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimaryBlue), PorterDuff.Mode.SRC_IN);
                break;
            case SEARCH_POSITION:
                buscarText.setTextColor(getContext().getColor(R.color.colorPrimaryBlue));
                buscarImage.setColorFilter(R.color.colorPrimaryBlue, PorterDuff.Mode.MULTIPLY);
                buscarImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimaryBlue), PorterDuff.Mode.SRC_IN);
                break;
            case CANDIDATURES_POSITION:
                candidaturasText.setTextColor(getContext().getColor(R.color.colorPrimaryBlue));
                candidaturasBadge.setTextColor(getContext().getColor(R.color.colorPrimaryBlue));
                candidaturasImage.setColorFilter(R.color.colorPrimaryBlue, PorterDuff.Mode.MULTIPLY);
                candidaturasImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimaryBlue), PorterDuff.Mode.SRC_IN);
                break;
            case ALERTS_POSITION:
                alertasText.setTextColor(getContext().getColor(R.color.colorPrimaryBlue));
                alertasBadge.setTextColor(getContext().getColor(R.color.colorPrimaryBlue));
                alertasImage.setColorFilter(R.color.colorPrimaryBlue, PorterDuff.Mode.MULTIPLY);
                alertasImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimaryBlue), PorterDuff.Mode.SRC_IN);
                break;
            default:
                break;
        }
    }

    /**
     * Pone el fragment en el contenedor mediante una transaccion
     *
     * @param fragment el fragment que queremos colocar
     */
    private void setFragment(Fragment fragment) {
        // Without addToBackStack, a tab switch leaves the back stack depth unchanged. The back
        // stack listener therefore keeps the bar visible, and the top bar's back button does not
        // return to the previous tab. commit runs asynchronously, so the new fragment is in place
        // only after the transaction executes.
        FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_layout, fragment);
        transaction.commit();
    }

    /**
     * Metodo auxiliar para navegar al tab que queramos
     *
     * @param position del tab
     */
    public void setTabAtPosition(int position) {
        // Repeats the click listeners' steps for the given index. For example, setTabAtPosition(2)
        // highlights applications and places a new CandidaturesFragment, while an index such as 7
        // changes nothing.
        switch (position) {
            case PROFILE_POSITION:
                selectedSection = PROFILE_POSITION;
                updateBottomBarItems();
                setFragment(ProfileFragment.newInstance());
                break;
            case SEARCH_POSITION:
                selectedSection = SEARCH_POSITION;
                updateBottomBarItems();
                setFragment(SearchFragment.newInstance());
                break;
            case CANDIDATURES_POSITION:
                selectedSection = CANDIDATURES_POSITION;
                updateBottomBarItems();
                setFragment(CandidaturesFragment.newInstance());
                break;
            case ALERTS_POSITION:
                selectedSection = ALERTS_POSITION;
                updateBottomBarItems();
                setFragment(AlertsFragment.newInstance());
                break;
            default:
                break;
        }
    }

    /**
     * Sends the request through AccountRepository. The results arrive later through the two
     * listeners below, and the success callback writes to this fragment's badge views and uses
     * getActivity().
     */
    public void getLoggedUserStatus() {
        UserStatusResponseListener<UserStatusResponse> userStatusResponseListener = new UserStatusResponseListener<UserStatusResponse>(UserStatusResponse.class, Trabajosandroid.getAppContext()) {
            @Override
            public void onUserStatusSuccessfull(UserStatusResponse userStatusResponse) {
                // Only the OK and invalid-token results do anything; any other result leaves the
                // badges and preferences unchanged.
                switch (Integer.valueOf(userStatusResponse.getResult())) {
                    case AppConstants.K_API_RESPONSE_RESULT_OK:
                        int totalNotificationsCount = 0;
                        // A count of zero or less blanks its badge and adds nothing to the total.
                        // For example, 3 applications and 0 alerts give badges "3" and "" and a
                        // launcher count of 3.
                        if (userStatusResponse.getNumapplications() > 0) {
                            candidaturasBadge.setText(String.valueOf(userStatusResponse.getNumapplications()));
                            totalNotificationsCount += userStatusResponse.getNumapplications();
                        } else {
                            candidaturasBadge.setText("");
                        }

                        if (userStatusResponse.getNumalerts() > 0) {
                            alertasBadge.setText(String.valueOf(userStatusResponse.getNumalerts()));
                            totalNotificationsCount += userStatusResponse.getNumalerts();
                        } else {
                            alertasBadge.setText("");
                        }

                        // Set the icon badge count to sum of candidaturas and alertas
                        ShortcutBadger.applyCount(Trabajosandroid.getAppContext(), totalNotificationsCount);

                        // The email is saved as the nick only when it is present and not empty, so
                        // an empty value keeps the nick stored earlier.
                        if (userStatusResponse.getEmail() != null && !userStatusResponse.getEmail().equals("")) {
                            preferenceManager.saveStringValue(AppConstants.K_PREFERENCES_KEY_NICK, userStatusResponse.getEmail());
                        }

                        // Unlike the email, the verification flag is written on every OK response,
                        // stored as the string form of getIsverified().
                        preferenceManager.saveStringValue(AppConstants.K_PREFERENCES_KEY_ISVERIFIED, String.valueOf(userStatusResponse.getIsverified()));
                        break;
                    case AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN:
                        // Sesion cerrada: se desloguea y se vuelve al login
                        RequestUtils.logoutUser(Trabajosandroid.getAppContext());
                        // LoginActivity is started before this activity finishes, so the login
                        // screen takes its place.
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().finish();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onUserStatusError(ResponseError error) {
            }
        };

        GenericVolleyResponseErrorListener genericVolleyResponseErrorListener = new GenericVolleyResponseErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the generic handling runs, so a network error leaves the badges and
                // launcher count as they were.
                super.onErrorResponse(error);
            }
        };

        AccountRepository accountRepository = AccountRepository.getInstance(getActivity());
        // The user id is read from preferences at call time, so it reflects whatever was stored
        // most recently.
        accountRepository.getLoggedUserStatus(userStatusResponseListener, genericVolleyResponseErrorListener, preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID));
    }
}
