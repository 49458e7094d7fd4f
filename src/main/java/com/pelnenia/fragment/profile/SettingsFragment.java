/*
 * Shows a settings list built from a curriculum that the caller passes in before the fragment is
 * displayed, and fetches the user's notification settings into that list. The notifications
 * request starts in onCreate, before the view and its adapter exist. When the answer comes back,
 * it is applied to whatever adapter the list holds at that moment. An expired session sends the
 * user to login without a dialog. setSelectedCountry forwards a country id to IOUtils as the
 * device language code.
 */
package com.pelnenia.fragment.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.activity.LoginActivity;
import com.pelnenia.adapter.SettingsRecyclerViewAdapter;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.fragment.BaseFragment;
import com.pelnenia.listener.response.GenericVolleyResponseErrorListener;
import com.pelnenia.listener.response.ResponseError;
import com.pelnenia.listener.response.UserStatusResponseListener;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.Country;
import com.pelnenia.model.Curriculum;
import com.pelnenia.model.NotificationResponse;
import com.pelnenia.repository.AccountRepository;
import com.pelnenia.utils.IOUtils;
import com.pelnenia.utils.RequestUtils;

import java.util.Map;

public class SettingsFragment extends BaseFragment {

    PreferenceManager                       preferenceManager;
    View                                    fragmentView;
    RecyclerView                            settingsRecyclerView;
    /**
     * Set through setCurriculum and handed to the adapter in onCreateView; it stays null if
     * setCurriculum was never called.
     */
    private Curriculum                      curriculum;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferenceManager = new PreferenceManager(Trabajosandroid.getAppContext());

        // Starts the request before onCreateView has run, so its callback reads
        // settingsRecyclerView, which onCreateView assigns.
        getNotificationStatus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_settings, container, false);
        }

        // fragmentTitle is inherited from BaseFragment.
        fragmentTitle        = "Ajustes";
        settingsRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.settings_recyclerview);

        settingsRecyclerView.setLayoutManager(new LinearLayoutManager(Trabajosandroid.getAppContext()));
        // A new adapter is created on every onCreateView, so notifications given to an earlier
        // adapter are not carried over to it.
        settingsRecyclerView.setAdapter(new SettingsRecyclerViewAdapter(getContext(), curriculum));

        return fragmentView;
    }

    //Methods ------------------------

    public void setSelectedCountry(Country selectedCountry) {
        // The country id itself is passed to IOUtils as the language code.
        IOUtils.setDeviceLanguageCode(Trabajosandroid.getAppContext(), selectedCountry.getIdcountry());
    }

    //Service calls ---------------------

    private void getNotificationStatus() {
        UserStatusResponseListener userStatusResponseListener = new UserStatusResponseListener<NotificationResponse>(NotificationResponse.class, Trabajosandroid.getAppContext()) {
            @Override
            public void onUserStatusSuccessfull(NotificationResponse notificationResponse) {
                int result = Integer.valueOf(notificationResponse.getResult());

                if(result == AppConstants.K_API_RESPONSE_RESULT_OK) {
                    final Map<String, String> notifications = notificationResponse.getNotifications();

                    // The notification map goes to the adapter currently set on the list; if none
                    // is set, the map is dropped.
                    SettingsRecyclerViewAdapter settingsRecyclerViewAdapter = (SettingsRecyclerViewAdapter) settingsRecyclerView.getAdapter();
                    if(settingsRecyclerViewAdapter != null)
                        settingsRecyclerViewAdapter.setNotifications(notifications);
                } else if (result == AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN && getActivity() != null) {
                    // Unlike the profile screen, an expired session here logs out without a
                    // dialog. An answer that arrives after the user left the screen is dropped;
                    // the screen shown then meets the expired session itself.
                    RequestUtils.logoutUser(Trabajosandroid.getAppContext());
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().finish();
                }
            }

            // Left empty, so an error answer leaves the list without notification data and shows
            // nothing to the user.
            @Override
            public void onUserStatusError(ResponseError responseError) {

            }
        };

        // Uses the application context rather than the activity, and only forwards the error to
        // the parent listener.
        GenericVolleyResponseErrorListener volleyErrorListener = new GenericVolleyResponseErrorListener(Trabajosandroid.getAppContext()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error); // Parent class method.
            }
        };

        AccountRepository accountRepository = AccountRepository.getInstance(Trabajosandroid.getAppContext());
        accountRepository.getUserNotifications(userStatusResponseListener, volleyErrorListener, preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID));
    }

    /**
     * Must be called before onCreateView, which reads the curriculum once to build the adapter.
     */
    public void setCurriculum(Curriculum curriculum) {
        this.curriculum = curriculum;
    }
}
