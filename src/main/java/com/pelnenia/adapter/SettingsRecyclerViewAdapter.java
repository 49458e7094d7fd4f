/*
 * Drives a fixed thirteen-row settings screen in a RecyclerView. getItemViewType maps each
 * position to a header, a notification switch or a tappable option, and onBindViewHolder sets
 * titles and click actions by position. The two switch rows read the offers and applications
 * values from mNotifications, which is refilled from PreferenceManager when holders are created
 * and replaced by setNotifications. A toggle goes through changeNotificationStatus to
 * AccountRepository, and only a success reply updates the map and preferences. Option rows open
 * profile fragments inside MainActivity, sign out, delete the account after a confirm dialog, or
 * open web links, so the context passed in must be a MainActivity.
 */
package com.pelnenia.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.activity.MainActivity;
import com.pelnenia.activity.WelcomeActivity;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.fragment.profile.ChangeEmailFragment;
import com.pelnenia.fragment.profile.ChangePasswordFragment;
import com.pelnenia.fragment.profile.CountriesFragment;
import com.pelnenia.listener.response.GenericVolleyResponseErrorListener;
import com.pelnenia.listener.response.ResponseError;
import com.pelnenia.listener.response.UserDeleteResponseListener;
import com.pelnenia.listener.response.UserStatusResponseListener;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.Curriculum;
import com.pelnenia.model.NotificationResponse;
import com.pelnenia.repository.AccountRepository;
import com.pelnenia.utils.IOUtils;
import com.pelnenia.utils.ProgressDialogGenerator;
import com.pelnenia.utils.RequestUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Row positions are hard-coded in three places that must change together to add or move a row:
 * getItemCount, getItemViewType and the position switches in onBindViewHolder.
 */
public class SettingsRecyclerViewAdapter extends RecyclerView.Adapter<SettingsRecyclerViewAdapter.CustomViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder; each code selects a layout and a holder class together.
     */
    private static final int TYPE_SETTINGS_HEADER = 1;
    private static final int TYPE_SETTINGS_SWITCH = 2;
    private static final int TYPE_SETTINGS_OPTION = 3;
    //Curriculum values
    private final Curriculum curriculum;
    /**
     * Used for strings, dialogs and starting activities, and cast to MainActivity by the click
     * handlers, so it must be that activity.
     */
    Context mContext;
    /**
     * Source of the stored notification values and of the nick, device token and user id sent with
     * account requests.
     */
    PreferenceManager preferenceManager;
    /*
        User Notifications setting
     */
    Map<String,String> mNotifications = new HashMap<>();

    /**
     * Only stores the context and builds the PreferenceManager; the notification map starts empty
     * and is filled when the first holders are created.
     */
    public SettingsRecyclerViewAdapter(Context context, Curriculum currentCurriculum){
        mContext = context;
        preferenceManager = new PreferenceManager(mContext);
        curriculum = currentCurriculum;
    }

    /**
     * Shared base type so one adapter type parameter covers all three holders; onBindViewHolder
     * casts to the concrete holder picked by the same view type, so the type and the holder must
     * stay in step.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        public CustomViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Holds the title view of a section header row.
     */
    public class HeaderViewHolder extends CustomViewHolder {
        public TextView headerTitle;
        protected View mRootView;

        public HeaderViewHolder(View view) {
            super(view);
            headerTitle = (TextView) view.findViewById(R.id.header_title);
            mRootView = view;
        }
    }

    /**
     * mRootView is the whole row, which receives the click listener set in onBindViewHolder.
     */
    public class OptionViewHolder extends CustomViewHolder {
        public TextView optionTitle;
        protected View mRootView;

        public OptionViewHolder(View view) {
            super(view);
            optionTitle = (TextView) view.findViewById(R.id.option_title);
            mRootView = view;
        }
    }

    /**
     * Row with a title and a SwitchCompat for one notification kind; its listener is replaced on
     * every bind.
     */
    public class SwitchViewHolder extends CustomViewHolder {
        public TextView optionTitle;
        public SwitchCompat optionSwitch;
        protected View mRootView;

        public SwitchViewHolder(View view) {
            super(view);
            optionTitle = (TextView) view.findViewById(R.id.option_title);
            optionSwitch = (SwitchCompat) view.findViewById(R.id.option_switch);
            mRootView = view;

        }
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
        // The option layout is inflated first and kept for option and unknown types; the header
        // and switch types inflate their own layout in its place.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_option_item, parent, false);
        //Restore notifications values (not into a map that setNotifications(null) removed)
        if(mNotifications != null && !preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_NOTIFICATIONS_OFFERS).equals("")){
            // Refilled from preferences each time a holder is created, so the switches show the
            // last saved values before setNotifications has supplied server data; an empty stored
            // string adds nothing and leaves that switch unchecked.
            mNotifications.put("offers",preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_NOTIFICATIONS_OFFERS));
        }if(mNotifications != null && !preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_NOTIFICATIONS_APPLICATIONS).equals("")){
            mNotifications.put("applications",preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_NOTIFICATIONS_APPLICATIONS));
        }
        //Check item type.
        switch (viewType){
            case TYPE_SETTINGS_HEADER:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_header_item, parent, false);
                return new HeaderViewHolder(v);
            case TYPE_SETTINGS_SWITCH:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_switch_item, parent, false);
                return new SwitchViewHolder(v);
            case TYPE_SETTINGS_OPTION:
            default:
                // Any unknown view type falls back to an option row with the default layout.
                return new OptionViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {
        // The type is recomputed from the position rather than read from the holder; this matches
        // because getItemViewType also decided which holder was created for that position.
        int viewType = getItemViewType(position);
        // Starts empty so a position with no listed case clears any text left on a recycled
        // holder.
        String sectionTitle = "";
        switch (viewType){
            case TYPE_SETTINGS_HEADER:
                // Header positions 0, 3 and 9 open the notifications, account and support
                // sections.
                switch (position){
                    case 0:
                        sectionTitle = mContext.getString(R.string.settings_notifications_header);
                        break;
                    case 3:
                        sectionTitle = mContext.getString(R.string.settings_account_header);
                        break;
                    case 9:
                        sectionTitle = mContext.getString(R.string.settings_support_header);
                        break;
                }
                ((HeaderViewHolder)holder).headerTitle.setText(sectionTitle);
                break;
            case TYPE_SETTINGS_SWITCH:
                // The previous listener is removed first, so setting the switch below sends
                // nothing to the server.
                ((SwitchViewHolder)holder).optionSwitch.setOnCheckedChangeListener(null);
                // Position 1 is the offers switch and position 2 the applications switch; the keys
                // used must match those saved by setNotifications and changeNotificationStatus.
                switch (position){
                    case 1:
                        sectionTitle = mContext.getString(R.string.settings_notifications_offers);
                        if(mNotifications != null && mNotifications.get("offers") != null){
                            // The stored value is parsed as an integer: "1" checks the switch and
                            // "0" unchecks it, while a null map or a missing key also leaves it
                            // unchecked.
                            if(Integer.valueOf(mNotifications.get("offers"))>0){
                                ((SwitchViewHolder)holder).optionSwitch.setChecked(true);
                            }else{
                                ((SwitchViewHolder)holder).optionSwitch.setChecked(false);
                            }
                        }else{
                            ((SwitchViewHolder)holder).optionSwitch.setChecked(false);
                        }
                        ((SwitchViewHolder)holder).optionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // Reached only by user toggles, because this listener is attached
                                // after the setChecked calls above.
                                changeNotificationStatus("offers",isChecked);
                            }
                        });
                        break;
                    case 2:
                        sectionTitle = mContext.getString(R.string.settings_notifications_applications);
                        if(mNotifications != null && mNotifications.get("applications") != null) {
                            if (Integer.valueOf(mNotifications.get("applications")) > 0) {
                                ((SwitchViewHolder)holder).optionSwitch.setChecked(true);
                            }else{
                                ((SwitchViewHolder)holder).optionSwitch.setChecked(false);
                            }
                        }else{
                            ((SwitchViewHolder)holder).optionSwitch.setChecked(false);
                        }
                        ((SwitchViewHolder)holder).optionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // Same flow as the offers switch, but for the applications key.
                                changeNotificationStatus("applications",isChecked);
                            }
                        });
                        break;
                }
                ((SwitchViewHolder)holder).optionTitle.setText(sectionTitle);
                break;
            case TYPE_SETTINGS_OPTION:
                ((OptionViewHolder)holder).optionTitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                // The alignment was reset to start just above because holders are reused and one
                // option branch switches it to end.
                switch (position){
                    case 4:
                        sectionTitle = mContext.getString(R.string.settings_account_password);
                        ((OptionViewHolder)holder).mRootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
                                // The cast requires the adapter to live in MainActivity; the
                                // fragment replaces frame_layout and goes on the back stack so
                                // Back returns to this list.
                                FragmentTransaction transaction = ((MainActivity)mContext).getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.frame_layout, changePasswordFragment);
                                transaction.addToBackStack(null);
                                transaction.commit();
                            }
                        });
                        break;
                    case 5:
                        sectionTitle = mContext.getString(R.string.settings_account_email);
                        ((OptionViewHolder)holder).mRootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ChangeEmailFragment changeEmailFragment = new ChangeEmailFragment();
                                // Same fragment flow as the password row, opening the email change
                                // screen.
                                FragmentTransaction transaction = ((MainActivity)mContext).getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.frame_layout, changeEmailFragment);
                                transaction.addToBackStack(null);
                                transaction.commit();
                            }
                        });
                        break;
                    case 6:
                        sectionTitle = mContext.getString(R.string.settings_account_delete);
                        ((OptionViewHolder)holder).mRootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The delete request is built inside the dialog's listener, so
                                // nothing reaches the server until the user answers the dialog.
                                IOUtils.createConfirmDialog(mContext,
                                        "Eliminar Usuario",
                                        "Está acción eliminará todos los datos del usuario ¿Estás seguro que quieres continuar?",
                                        "Continuar", "Cancelar", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // The spinner is handed to the delete listener and
                                                // dismissed in the Volley error handler below.
                                                final ProgressDialog loading = ProgressDialogGenerator.generate(mContext);
                                                loading.show();
                                                UserDeleteResponseListener mUserDeleteResponseListener = new UserDeleteResponseListener<com.pelnenia.model.User>(com.pelnenia.model.User.class,
                                                        mContext, loading) {

                                                    @Override
                                                    public void onUserDeleteSuccessfull(com.pelnenia.model.User response) {
                                                        // The result field is a numeric string compared with
                                                        // the OK code; only that code signs the user out and
                                                        // moves to WelcomeActivity.
                                                        int result = Integer.valueOf(response.getResult());
                                                        if (result == AppConstants.K_API_RESPONSE_RESULT_OK) {
                                                            RequestUtils.logoutUser(mContext);
                                                            // MainActivity is finished, so Back cannot return
                                                            // to signed-in screens once WelcomeActivity is shown.
                                                            Intent intent = new Intent(mContext, WelcomeActivity.class);
                                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            mContext.startActivity(intent);
                                                            ((MainActivity)mContext).finish();

                                                        }else{
                                                            // Any other result keeps the user signed in and
                                                            // shows a generic error dialog.
                                                            IOUtils.createErrorDialog(mContext, mContext.getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
                                                        }
                                                    }

                                                    @Override
                                                    public void onUserDeleteError(ResponseError result) {

                                                    }
                                                };
                                                // The account is identified by the stored nick and
                                                // device token, given as the last two arguments of
                                                // deleteUser.
                                                AccountRepository accountRepository = AccountRepository.getInstance(mContext);
                                                accountRepository.deleteUser(mUserDeleteResponseListener, new GenericVolleyResponseErrorListener(mContext) {
                                                    @Override
                                                    public void onErrorResponse(com.android.volley.VolleyError error) {
                                                        // Dismissed before delegating, so the spinner closes
                                                        // on a network failure whatever the generic handler
                                                        // then does.
                                                        loading.dismiss();
                                                        super.onErrorResponse(error);
                                                    }
                                                }, preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_NICK), preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_DEVICE_TOKEN));

                                            }
                                        });
                            }
                        });
                        break;
                    case 7:
                        sectionTitle = mContext.getString(R.string.settings_account_close);
                        ((OptionViewHolder)holder).mRootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                IOUtils.createConfirmDialog(mContext,
                                        "Cerrar Sesión",
                                        "¿Seguro que quieres cerrar la sesión?",
                                        "Cerrar Sesión", "Cancelar", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {

                                                // Signs out through RequestUtils with no request
                                                // made from this class, then moves to
                                                // WelcomeActivity and finishes MainActivity, like
                                                // the success path of deletion.
                                                RequestUtils.logoutUser(mContext);
                                                Intent intent = new Intent(mContext, WelcomeActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                mContext.startActivity(intent);
                                                ((MainActivity)mContext).finish();
                                            }
                                        });
                            }
                        });
                        break;
                    case 8:
                        sectionTitle = mContext.getString(R.string.settings_account_country);
                        ((OptionViewHolder)holder).mRootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Opens the country list limited by setShowAllCountries(false),
                                // shown in the same frame and back-stack way as the password and
                                // email rows.
                                CountriesFragment countriesFragment = new CountriesFragment();
                                countriesFragment.setShowAllCountries(false);
                                FragmentTransaction transaction = ((MainActivity)mContext).getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.frame_layout, countriesFragment);
                                transaction.addToBackStack(null);
                                transaction.commit();
                            }
                        });
                        break;
                    case 10:
                        sectionTitle = mContext.getString(R.string.settings_support_vote);
                        ((OptionViewHolder)holder).mRootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Each support row opens a URL from a string resource with
                                // ACTION_VIEW, leaving the choice of app that handles it to the
                                // system.
                                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mContext.getString(R.string.settings_support_vote_url))));
                            }
                        });
                        break;
                    case 11:
                        sectionTitle = mContext.getString(R.string.settings_support_legal);
                        ((OptionViewHolder)holder).mRootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mContext.getString(R.string.settings_support_legal_url))));
                            }
                        });
                        break;
                    case 12:
                        sectionTitle = mContext.getString(R.string.settings_support_contact);
                        ((OptionViewHolder)holder).mRootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mContext.getString(R.string.settings_support_contact_url))));
                            }
                        });
                        break;
                    case 13:
                        // The title is built from the installed package's versionName and aligned
                        // to the end of the row; on lookup failure it stays empty.
                        PackageInfo pInfo = null;
                        try {
                            pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                            String version = pInfo.versionName;
                            sectionTitle = "Versión " + version;
                            ((OptionViewHolder)holder).optionTitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                        } catch (PackageManager.NameNotFoundException e) {
                            // Leave the title empty when the package info is unavailable.
                        }
                        break;
                }
                ((OptionViewHolder)holder).optionTitle.setText(sectionTitle);
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the map the switches read. A non-null map also writes its offers and applications
     * values to preferences; null leaves the preferences as they were, and the null checks then
     * skip restoring, so both switches bind unchecked. notifyDataSetChanged rebinds every row so
     * the switches pick up the new values.
     */
    public void setNotifications(Map<String,String> notificationsResult){
        mNotifications = notificationsResult;
        if(notificationsResult != null){
            preferenceManager.saveStringValue(AppConstants.K_PREFERENCES_KEY_NOTIFICATIONS_OFFERS, mNotifications.get("offers"));
            preferenceManager.saveStringValue(AppConstants.K_PREFERENCES_KEY_NOTIFICATIONS_APPLICATIONS, mNotifications.get("applications"));
        }
        notifyDataSetChanged();


    }

    /**
     * Sends the new state for "offers" or "applications" as "1" or "0", together with the stored
     * user id. The preference and the map read by the switches are updated only when the server
     * answers 0, so after any other answer the saved value stays unchanged while the switch stays
     * where the user put it until it is bound again. An answer of 3 signs the user out. Callbacks
     * use the application context, not mContext.
     */
    private void changeNotificationStatus(final String type, boolean isActive){
        // The server receives the new state as "1" or "0", the same form the switches parse back
        // with Integer.valueOf.
        final String active = isActive ? "1" : "0";
        UserStatusResponseListener<NotificationResponse> changeNotificationsListener = new UserStatusResponseListener<NotificationResponse>(NotificationResponse.class, Trabajosandroid.getAppContext()) {
            @Override
            public void onUserStatusSuccessfull(NotificationResponse entity) {
                    // The reply's result is a numeric string compared against the API result
                    // codes.
                    int result = Integer.valueOf(entity.getResult());
                    if(result == AppConstants.K_API_RESPONSE_RESULT_OK){
                        // The map may be null after setNotifications(null); the preference is
                        // still saved in that case.
                        if(mNotifications != null){
                            mNotifications.put(type, active);
                        }
                        // Only the two known keys map to preferences; any other type would update
                        // just the map.
                        if(type.equals("offers")){
                            preferenceManager.saveStringValue(AppConstants.K_PREFERENCES_KEY_NOTIFICATIONS_OFFERS, active);
                        }else if (type.equals("applications")){
                            preferenceManager.saveStringValue(AppConstants.K_PREFERENCES_KEY_NOTIFICATIONS_APPLICATIONS, active);
                        }
                    }else if(result == AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN){
                        RequestUtils.logoutUser(Trabajosandroid.getAppContext());
                    }
            }

            @Override
            public void onUserStatusError(ResponseError error) {

            }
        };
        // The request carries the stored user id, the type key and the "1" or "0" value.
        AccountRepository accountRepository = AccountRepository.getInstance(Trabajosandroid.getAppContext());
        accountRepository.changeNotificationStatus(changeNotificationsListener, new GenericVolleyResponseErrorListener(Trabajosandroid.getAppContext()){
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                // Network failures go only to the generic handler, so the switch keeps the
                // position the user set while the saved value is unchanged.
                super.onErrorResponse(error);

            }
        },preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID), type, active);
    }

    @Override
    public int getItemCount() {
        // Thirteen rows, positions 0 to 12, matching the mapping in getItemViewType.
        return 13;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0, 3 and 9 are headers, 1 and 2 are switches, and every other position is an
        // option row.
        if(position == 0 || position == 3 || position == 9){
            return TYPE_SETTINGS_HEADER;
        }else if (position == 1 || position == 2){
            return TYPE_SETTINGS_SWITCH;
        }else{
            return TYPE_SETTINGS_OPTION;
        }
    }
}
