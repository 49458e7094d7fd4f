/*
 * Shows the signed-in user's main curriculum as a profile header and list, and lets the user open
 * settings, edit the profile or pick a new photo. Each time the fragment resumes,
 * getUserMainCurriculum asks CurriculumsRepository for the curriculum of the user id stored in
 * preferences. On a successful answer it fills the views bound in onCreateView, caches the
 * curriculum as JSON and only then attaches the click handlers that need it. profileImageClick
 * offers camera or gallery through an action sheet and keeps the camera's target Uri on
 * MainActivity. changeUserPhoto uploads a bitmap through the same repository and clears the back
 * stack when the server accepts it.
 */
package com.pelnenia.fragment.profile;

import android.actionsheet.demo.com.khoiron.actionsheetiosforandroid.ActionSheet;
import android.actionsheet.demo.com.khoiron.actionsheetiosforandroid.Interface.ActionSheetCallBack;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.activity.EditProfileActivity;
import com.pelnenia.activity.LoginActivity;
import com.pelnenia.activity.MainActivity;
import com.pelnenia.adapter.MainCurriculumRecyclerViewAdapter;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.fragment.BaseFragment;
import com.pelnenia.listener.response.GenericVolleyResponseErrorListener;
import com.pelnenia.listener.response.MainCurriculumResponseListener;
import com.pelnenia.listener.response.ResponseError;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.Curriculum;
import com.pelnenia.model.MainCurriculumResponse;
import com.pelnenia.repository.CurriculumsRepository;
import com.pelnenia.utils.DownloadImageTask;
import com.pelnenia.utils.IOUtils;
import com.pelnenia.utils.MediaImporter;
import com.pelnenia.utils.ProgressDialogGenerator;
import com.pelnenia.utils.RequestUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The view fields are bound in onCreateView and read later by network callbacks and click
 * handlers, so those callbacks rely on onCreateView having run first.
 */
public class ProfileFragment extends BaseFragment {

    /**
     * Created in onCreate. It supplies the stored user id for every request here and receives the
     * cached curriculum JSON.
     */
    PreferenceManager                       preferenceManager;
    /**
     * Inflated only once and kept, so when onCreateView runs again after a back-stack return the
     * same hierarchy is reused and the lookups below find the same views.
     */
    View                                    fragmentView;
    Toolbar                                 toolbar;
    ImageButton                             profileSettingButton;
    CollapsingToolbarLayout                 ctl;
    CircleImageView                         profileImage;
    TextView                                profileName;
    TextView                                profileLocation;
    TextView                                profileBirthdate;
    TextView                                profilePhone;
    RecyclerView                            profileCurriculumRecyclerView;
    CoordinatorLayout                       profileLayout;
    LinearLayout                            editProfileLayout;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    //Ciclo de vida ----------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferenceManager = new PreferenceManager(Trabajosandroid.getAppContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_profile, container, false);
        }

        toolbar                       = (Toolbar)                 fragmentView.findViewById(R.id.toolbar);
        ctl                           = (CollapsingToolbarLayout) fragmentView.findViewById(R.id.collapsing_toolbar);
        profileSettingButton          = (ImageButton)             fragmentView.findViewById(R.id.profile_settings_button);
        profileImage                  = (CircleImageView)         fragmentView.findViewById(R.id.profile_image);
        profileName                   = (TextView)                fragmentView.findViewById(R.id.profile_name);
        profileLocation               = (TextView)                fragmentView.findViewById(R.id.profile_location);
        profileBirthdate              = (TextView)                fragmentView.findViewById(R.id.profile_birthdate);
        profilePhone                  = (TextView)                fragmentView.findViewById(R.id.profile_phone);
        profileCurriculumRecyclerView = (RecyclerView)            fragmentView.findViewById(R.id.profile_curriculum_recyclerview);

        // The layout manager is set up front because the adapter only arrives later, in the
        // network callback.
        profileCurriculumRecyclerView.setLayoutManager(new LinearLayoutManager(Trabajosandroid.getAppContext()));
        profileLayout                 = (CoordinatorLayout)       fragmentView.findViewById(R.id.profile_fragment);
        editProfileLayout             = (LinearLayout)            fragmentView.findViewById(R.id.edit_profile_layout);

        // From API 21 the content is laid out behind the status bar with stable insets; older
        // versions use FLAG_LAYOUT_NO_LIMITS to let the window extend past the screen bounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        else
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // Logs the screen name "Perfil" to Analytics each time the view is created.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        firebaseAnalytics.setCurrentScreen(getActivity(),"Perfil",null);

        return fragmentView;
    }

    /**
     * The curriculum is fetched again on every resume, so changes made in EditProfileActivity or
     * the settings screen show up when the user comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        getUserMainCurriculum();
    }

    //WS methods

    private void getUserMainCurriculum() {

        final ProgressDialog loading = ProgressDialogGenerator.generate(getActivity());
        loading.show();

        MainCurriculumResponseListener mainCurriculumResponseListener = new MainCurriculumResponseListener<MainCurriculumResponse>(MainCurriculumResponse.class, Trabajosandroid.getAppContext(), loading) {
            @Override
            public void onGetMainCurriculumSuccessfull(MainCurriculumResponse mainCvResponse) {
                // The result arrives as a string; Integer.valueOf throws NumberFormatException if
                // it is not numeric.
                int result = Integer.valueOf(mainCvResponse.getResult());

                if(result == AppConstants.K_API_RESPONSE_RESULT_OK) {
                    final Curriculum curriculum = mainCvResponse.getCurriculum();
                    // An OK result with no curriculum leaves the screen as it was, with no
                    // listeners attached.
                    if (curriculum != null) {
                        // The id comes on the response wrapper rather than inside the curriculum.
                        // It is copied in before the curriculum is cached and passed to the
                        // settings and edit screens, which read it from there.
                        curriculum.setCurriculumId(mainCvResponse.getCurriculumId());

                        profileCurriculumRecyclerView.setAdapter(new MainCurriculumRecyclerViewAdapter(curriculum));
                        // Overwrites the cached copy under K_PREFERENCES_KEY_CURRICULUM on every
                        // successful load.
                        preferenceManager.saveStringValue(AppConstants.K_PREFERENCES_KEY_CURRICULUM, new Gson().toJson(curriculum));

                        // This class sets the settings, edit and photo listeners only here, so
                        // before the first successful load those taps are not handled by this
                        // code.
                        profileSettingButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SettingsFragment settingsFragment = new SettingsFragment();
                                settingsFragment.setCurriculum(curriculum);

                                // getContext is cast to MainActivity. The settings screen replaces
                                // the content of frame_layout and is added to the back stack, so
                                // Back returns to this profile.
                                FragmentTransaction transaction = ((MainActivity) getContext()).getSupportFragmentManager().beginTransaction();

                                transaction.replace(R.id.frame_layout, settingsFragment);
                                transaction.addToBackStack(null);

                                transaction.commit();
                            }
                        });

                        editProfileLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each extra copies one curriculum field. The keys are plain
                                // strings and must match the ones EditProfileActivity reads.
                                Intent editProfileIntent = new Intent((MainActivity) getActivity(), EditProfileActivity.class);
                                editProfileIntent.putExtra("name", curriculum.getName());
                                editProfileIntent.putExtra("surname", curriculum.getSurname());
                                editProfileIntent.putExtra("idprovince", curriculum.getIdprovince());
                                editProfileIntent.putExtra("province", curriculum.getProvince());
                                editProfileIntent.putExtra("idcountry", curriculum.getIdcountry());
                                editProfileIntent.putExtra("country", curriculum.getCountry());
                                editProfileIntent.putExtra("phone", curriculum.getPhone1());
                                editProfileIntent.putExtra("birthdate", curriculum.getBirthdate());
                                editProfileIntent.putExtra("curriculumid", curriculum.getCurriculumId());
                                editProfileIntent.putExtra("idCity", curriculum.getCityId());

                                startActivity(editProfileIntent);
                            }
                        });

                        profileImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                profileImageClick();
                            }
                        });

                        // An empty photo path falls back to the bundled avatar. Otherwise
                        // DownloadImageTask is started with the path and targets profileImage.
                        if (curriculum.getPhotopath().isEmpty()) {
                            profileImage.setImageResource(R.drawable.avatar);
                        } else {
                            DownloadImageTask download = new DownloadImageTask(profileImage);
                            download.execute(curriculum.getPhotopath());
                        }

                        // A null or empty part becomes "", so the header never shows "null". For
                        // example, name "Ana" with a null surname gives "Ana " with a trailing
                        // space.
                        String name = (curriculum.getName() != null && curriculum.getName().isEmpty() == false) ? curriculum.getName() : "";
                        String surname = (curriculum.getSurname() != null && curriculum.getSurname().isEmpty() == false) ? curriculum.getSurname() : "";

                        profileName.setText(name + " " + surname);
                        // Joined as-is, so province "Madrid" and country "España" give "Madrid
                        // (España)".
                        profileLocation.setText(curriculum.getProvince() + " (" + curriculum.getCountry() + ")");
                        profilePhone.setText(curriculum.getPhone1());

                        // Converts the stored yyyy-MM-dd form to dd/MM/yyyy, so "1990-05-21" shows
                        // as "21/05/1990". If parsing fails, only the stack trace is printed and
                        // the birthdate text keeps its previous value.
                        SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
                        Date birthdate = null;
                        try {
                            birthdate = curFormater.parse(curriculum.getBirthdate());
                            SimpleDateFormat postFormater = new SimpleDateFormat("dd/MM/yyyy");

                            profileBirthdate.setText(postFormater.format(birthdate));

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // The toolbar carries the same full name. The colours below make it
                        // transparent while expanded and white once collapsed, so it appears only
                        // when the header collapses.
                        ctl.setTitle(name + " " + surname);

                        // Resolving the colours needs an attached activity, which an answer
                        // arriving after the user leaves may no longer have.
                        if (getActivity() != null) {
                            ctl.setExpandedTitleColor(getActivity().getResources().getColor(android.R.color.transparent));
                            ctl.setCollapsedTitleTextColor(getActivity().getResources().getColor(android.R.color.white));
                        }

                        // Tapping the toolbar opens the same settings screen as the settings
                        // button, with the same curriculum.
                        toolbar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SettingsFragment settingsFragment = new SettingsFragment();
                                settingsFragment.setCurriculum(curriculum);

                                FragmentTransaction transaction = ((MainActivity) getContext()).getSupportFragmentManager().beginTransaction();

                                transaction.replace(R.id.frame_layout, settingsFragment);
                                transaction.addToBackStack(null);

                                transaction.commit();
                            }
                        });
                    }
                } else if(result == AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN && getActivity() != null) {
                    // An expired session shows a dialog, clears the stored session through
                    // RequestUtils.logoutUser, opens LoginActivity and finishes the hosting
                    // activity. This only happens while the fragment is attached.
                    IOUtils.createErrorDialog(getActivity(),getString(R.string.alert_title),"La sesión ha caducado");
                    RequestUtils.logoutUser(getActivity());
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().finish();
                }
                else {
                    // Any other result code shows a generic error, but only while the fragment is
                    // attached.
                    if (getActivity() != null)
                        IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
                }
            }

            // Called with the listener's ResponseError when the answer could not be handled as a
            // success. It shows the generic error dialog if the fragment is still attached.
            @Override
            public void onGetMainCurriculumError(ResponseError mainCvError) {
                //Muestra un mensaje de error
                if (getActivity() != null)
                    IOUtils.createErrorDialog(getActivity(),getString(R.string.alert_title),"Ha ocurrido un error. Inténtalo más tarde.");
            }
        };

        // Transport failures skip the response listener, so the loading dialog is dismissed here
        // first. Exceptions from dismiss, such as a window that is already gone, are swallowed
        // before the parent handles the error.
        GenericVolleyResponseErrorListener volleyErrorListener = new GenericVolleyResponseErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (loading != null && loading.isShowing()) {
                    try {
                        loading.dismiss();
                    } catch (Exception e) {
                    }
                }
                super.onErrorResponse(error); // Parent class method.
            }
        };

        // The repository is fetched through getInstance. The request is keyed by the user id
        // stored in preferences.
        CurriculumsRepository curriculumsRepository = CurriculumsRepository.getInstance(getActivity());

        curriculumsRepository.getMainCurriculum(mainCurriculumResponseListener, volleyErrorListener, preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID));
    }

    /**
     * Does nothing more if MediaImporter reports the permission as not granted. Otherwise it shows
     * a sheet whose positions follow the list order: 0 for camera, 1 for gallery.
     */
    public void profileImageClick() {
        MediaImporter mi = new MediaImporter((MainActivity) getContext());
        boolean permitted = mi.checkPermission();

        if (permitted) {
            ArrayList<String> actions = new ArrayList<>();
            actions.add("Cámara");
            actions.add("Galería");

            new ActionSheet((MainActivity) getContext(), actions)
                    .setTitle("Escoge una opción")
                    .setCancelTitle("Cancelar")
                    .create(new ActionSheetCallBack() {
                        // The callback builds its own MediaImporter, separate from the one used
                        // for the permission check.
                        MediaImporter mi = new MediaImporter((MainActivity) getContext());

                        @Override
                        public void data(String data, int position) {
                            switch (position) {
                                case 0:
                                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                    // Inserts a titled row into external MediaStore images to get
                                    // a content Uri for the capture. The Uri is kept in
                                    // MainActivity.imageUri and also passed to cameraIntent.
                                    ContentValues values = new ContentValues();

                                    values.put(MediaStore.Images.Media.TITLE, "Nueva imagen");
                                    values.put(MediaStore.Images.Media.DESCRIPTION, "Desde camara");
                                    ((MainActivity) getActivity()).imageUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                                    mi.cameraIntent(((MainActivity) getActivity()).imageUri);
                                    break;
                                case 1:
                                    // Position 1 only asks MediaImporter to open the gallery; no
                                    // Uri is prepared.
                                    mi.galleryIntent();
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * Shows a progress dialog and uploads the bitmap for the stored user id. On OK it clears the
     * whole back stack; an invalid token logs out as in getUserMainCurriculum; any other code
     * shows a generic error.
     */
    public void changeUserPhoto(final Bitmap userPhoto) {

        final ProgressDialog loading = ProgressDialogGenerator.generate(getActivity());
        loading.show();

        MainCurriculumResponseListener mainCurriculumResponseListener = new MainCurriculumResponseListener<MainCurriculumResponse>(MainCurriculumResponse.class, Trabajosandroid.getAppContext(), loading) {
            @Override
            public void onGetMainCurriculumSuccessfull(MainCurriculumResponse curriculumResponse) {
                // The preview is set on any server answer, before the result code is checked. An
                // answer that arrives after the user left the screen stops there.
                profileImage.setImageBitmap(userPhoto);
                if (getActivity() == null)
                    return;

                int result = Integer.valueOf(curriculumResponse.getResult());

                // With POP_BACK_STACK_INCLUSIVE, this removes every back-stack entry.
                if(result == AppConstants.K_API_RESPONSE_RESULT_OK)
                    getActivity().getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                else if(result == AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN) {
                    // Same expired-session handling as the load path: dialog, logout,
                    // LoginActivity, then finishing the activity.
                    IOUtils.createErrorDialog(getActivity(),getString(R.string.alert_title),"La sesión ha caducado");
                    RequestUtils.logoutUser(getActivity());
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().finish();
                }
                else
                    IOUtils.createErrorDialog(getActivity(),getString(R.string.alert_title),"Ha ocurrido un error. Inténtalo más tarde.");
            }

            // Shows the generic error only while attached; the preview set on success is not
            // involved here.
            @Override
            public void onGetMainCurriculumError(ResponseError responseError) {
                if (getActivity() != null)
                    IOUtils.createErrorDialog(getActivity(),getString(R.string.alert_title),"Ha ocurrido un error. Inténtalo más tarde.");
            }
        };

        // On a transport failure the dialog is dismissed here, because the response listener never
        // receives it.
        GenericVolleyResponseErrorListener volleyErrorListener = new GenericVolleyResponseErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                super.onErrorResponse(error); // Parent class method.
            }
        };

        CurriculumsRepository curriculumsRepository = CurriculumsRepository.getInstance(getActivity());

        // The bitmap is passed as-is along with the stored user id; encoding it is left to the
        // repository.
        curriculumsRepository.uploadUserPhoto(mainCurriculumResponseListener, volleyErrorListener, preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID), userPhoto);
    }
}
