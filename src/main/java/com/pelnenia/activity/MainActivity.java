/*
 * Hosts the logged-in screens in the frame_layout container. It starts on ProfileFragment, then
 * swaps fragments for push extras, job-offer and email-confirmation deep links, and the picker
 * callbacks of the implemented selection interfaces; each callback pops the picker before updating
 * the fragment beneath it. Server calls show a progress dialog and hand it to the response
 * listener, dismissing it themselves only on a Volley error. A local broadcast receiver is active
 * between onResume and onPause. onResume also sends logged-in users with an empty or 0
 * verification flag to UnverifiedAccountActivity, unless an email link is being handled.
 */
package com.pelnenia.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.vending.billing.IInAppBillingService;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.fragment.alerts.AlertsFragment;
import com.pelnenia.fragment.alerts.CreateAlertFragment;
import com.pelnenia.fragment.bottombar.BottomBarFragment;
import com.pelnenia.fragment.candidaturas.CandidaturesFragment;
import com.pelnenia.fragment.profile.EditProfileFragment;
import com.pelnenia.fragment.profile.EducationFragment;
import com.pelnenia.fragment.profile.ProfileFragment;
import com.pelnenia.fragment.profile.SettingsFragment;
import com.pelnenia.fragment.search.JobOfferDetailFragment;
import com.pelnenia.fragment.search.SearchFragment;
import com.pelnenia.fragment.search.SearchJobOffersFragment;
import com.pelnenia.interfaces.CountryInterface;
import com.pelnenia.interfaces.CreateAlertInterface;
import com.pelnenia.interfaces.EducationLevelInterface;
import com.pelnenia.interfaces.FilterInterface;
import com.pelnenia.interfaces.ProfessionInterface;
import com.pelnenia.interfaces.StateInterface;
import com.pelnenia.listener.billing.BillingListener;
import com.pelnenia.listener.response.CandidaturesResponseListener;
import com.pelnenia.listener.response.GenericVolleyResponseErrorListener;
import com.pelnenia.listener.response.ProfileResponseListener;
import com.pelnenia.listener.response.ResponseError;
import com.pelnenia.listener.response.SearchJobOffersResponseListener;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.Alert;
import com.pelnenia.model.Candidature;
import com.pelnenia.model.Country;
import com.pelnenia.model.EducationLevel;
import com.pelnenia.model.JobOfferInfoResponse;
import com.pelnenia.model.Profession;
import com.pelnenia.model.ProfileResponse;
import com.pelnenia.model.Result;
import com.pelnenia.model.State;
import com.pelnenia.repository.AccountRepository;
import com.pelnenia.repository.CandidaturesRepository;
import com.pelnenia.repository.SearchJobOffersRepository;
import com.pelnenia.utils.IOUtils;
import com.pelnenia.utils.ImageUtils;
import com.pelnenia.utils.NotificationInfo;
import com.pelnenia.utils.ProgressDialogGenerator;
import com.pelnenia.utils.RealPathUtils;
import com.pelnenia.utils.RequestUtils;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends FragmentActivity implements EducationLevelInterface,
		ProfessionInterface, StateInterface, CreateAlertInterface, CountryInterface,
		FilterInterface {

	/**
	 * Handles the local broadcast sent for a new notification, but only while the activity is
	 * still alive. It reaches the activity through a WeakReference, so a broadcast arriving after
	 * the activity has been collected is ignored.
	 */
	private class NotificationBroadcastReceiver extends BroadcastReceiver {

		WeakReference<MainActivity> mMainActivity = null;

		public NotificationBroadcastReceiver(MainActivity mainActivity) {
			mMainActivity = new WeakReference<MainActivity>(mainActivity);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// check if main activity is still alive
			MainActivity mainActivity = mMainActivity.get();
			if (mainActivity != null) {
				// check if the broadcast carries notification content
				Bundle data = intent.getExtras();
				// Only broadcasts whose extras hold a NotificationInfo under
				// PARAM_NOTIFICATION_INFO are handled; any other broadcast on the same action is
				// dropped without logging anything.
				if ((data != null)
						&& (data
								.containsKey(AppConstants.PARAM_NOTIFICATION_INFO))) {
					NotificationInfo notificationContent = (NotificationInfo) data
							.getSerializable(AppConstants.PARAM_NOTIFICATION_INFO);
					mainActivity.notificationReceived(notificationContent);
					
					// log push received
					Bundle bundle = new Bundle();
					// mFirebaseAnalytics is the enclosing activity's field. It is assigned in
					// onCreate, before the receiver is first registered in onResume, so it is set
					// by the time any broadcast arrives.
					mFirebaseAnalytics.logEvent("push_received", bundle);
				}
			}
		}
	}

	/**
	 * The notification content itself is not read. A notification only makes the bottom bar call
	 * getLoggedUserStatus, and only when the user is logged in and the bottom bar fragment is
	 * present.
	 */
	public void notificationReceived(NotificationInfo notificationContent) {
		if(RequestUtils.isUserLogged(this)) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			BottomBarFragment bottombarfragment  = (BottomBarFragment) fragmentManager.findFragmentById(R.id.bottombarfragment);
			if (bottombarfragment != null) {
				bottombarfragment.getLoggedUserStatus();
			}
		}
		
	}

	/**
	 * Created once in onCreate and reused by every onResume/onPause pair, so the same instance is
	 * registered and unregistered each time.
	 */
	private NotificationBroadcastReceiver mNotificationBroadcastReceiver = null;

	/**
	 * Matches only the NOTIFICATION_BROADCAST_RECEIVER_MESSAGE_RECEIVED action.
	 */
	private IntentFilter mIntentFilter = null;

	/**
	 * onDestroy unbinds mServiceConn only when mService is non-null, so the two must be assigned
	 * together.
	 */
	public IInAppBillingService mService;
	public ServiceConnection mServiceConn;

	/**
	 * Read by onActivityResult. It is replaced only when the returned Intent carries a URI;
	 * otherwise the value already stored here is used.
	 */
	public Uri imageUri;

	// Con el enlace de verificación, el primer onResume no manda a la pantalla de cuenta sin verificar.
	private boolean verifyingEmail = false;

	public FirebaseAnalytics mFirebaseAnalytics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Trabajosandroid.setCurrentActivity(this);
		setContentView(R.layout.activity_main);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// ProfileFragment is committed without addToBackStack, which makes it the root. While it
		// shows, the back stack count is 0 and onBackPressed asks for confirmation before closing.
		fragmentTransaction.replace(R.id.frame_layout, ProfileFragment.newInstance());
		fragmentTransaction.commit();

		// create the billing listener
		AppConstants.billingListener = new BillingListener(MainActivity.this);

		// The receiver and filter are only built here; registration waits for onResume.
		mNotificationBroadcastReceiver = new NotificationBroadcastReceiver(this);

		mIntentFilter = new IntentFilter(
				AppConstants.NOTIFICATION_BROADCAST_RECEIVER_MESSAGE_RECEIVED);
		
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		
		createNotificationChannel();
		
		// check if it was called from a push
		Intent intent = getIntent();
		if (intent != null) {
			// When both extras are present, "pushcandidature" takes precedence over "pushalert".
			// Each JSON string is parsed with Gson, and its fragment replaces ProfileFragment on
			// the back stack, so back returns to the profile.
			if(intent.hasExtra("pushcandidature")) {
				// Create a new Fragment to be placed in the activity layout
				Candidature candidature = (new Gson()).fromJson(intent.getStringExtra("pushcandidature"), Candidature.class);
				CandidaturesFragment candidaturesFragment = new CandidaturesFragment();
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();

				// pass the Candidature
				candidaturesFragment.setCandidature(candidature);
				
				// Add the fragment to the 'frame_layout' FrameLayout
				ft.replace(R.id.frame_layout,
						candidaturesFragment);

				// Add the transaction to the back stack so
				// the user can navigate back
				ft.addToBackStack(null);

				// Commit the transaction
				ft.commit();
			}
			else if(intent.hasExtra("pushalert")) {
				// Create a new Fragment to be placed in the activity layout
				Alert alert = (new Gson()).fromJson(intent.getStringExtra("pushalert"), Alert.class);
				AlertsFragment alertsFragment = new AlertsFragment();
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();

				// pass the Alert
				alertsFragment.setAlert(alert);
				
				// Add the fragment to the 'frame_layout' FrameLayout
				ft.replace(R.id.frame_layout, alertsFragment);

				// Add the transaction to the back stack so
				// the user can navigate back
				ft.addToBackStack(null);

				// Commit the transaction
				ft.commit();
			}
		}
		
		// check if it was called from a deeplink
		intent = getIntent();
		// Deep-link handling runs after push handling. getJobOffer is asynchronous, so its
		// fragment is pushed only when the server answers.
		String action = intent.getAction();

        if (action != null && action.equals(Intent.ACTION_VIEW)) {
            // check if the user is properly logged
			if(RequestUtils.isUserLogged(this)){
				Uri data = intent.getData();
				if (null != data) {
					// For a path such as /ofertas/123/some-title, group 1 is "ofertas" and group 2
					// is "123", which becomes the offer id. find() also matches when the pattern
					// appears after a prefix in the path.
					Pattern pattern = Pattern.compile("/(ofertas|bolsa-trabajo|bolsa-empleo)/([0-9]+)/.*");
					Matcher matcher = pattern.matcher(data.getPath());

					if(matcher.find()){
						String jobofferId = matcher.group(2);
						if(!jobofferId.equals("")){
            				getJobOffer(jobofferId);
						}
					}
					else if(Pattern.compile("/candidato/confirmar-email/confirmacionEmail.phtml").matcher(data.getPath()).find()){
						String ruta = data.getQueryParameter("ruta");
						String u = data.getQueryParameter("u");

						if(ruta != null && !ruta.equals("") && u != null && !u.equals("")){
							// Setting the flag before the request stops the onResume that follows
							// onCreate from redirecting to UnverifiedAccountActivity while
							// verification is still pending.
							verifyingEmail = true;
							verifyEmail(ruta, u);
						}
					}
				}
			}
			else{
				RequestUtils.logoutUser(Trabajosandroid.getAppContext());
				final Intent logoutIntent = new Intent(this, LoginActivity.class);
				startActivity(logoutIntent);
				finish();
			}
        }
	}

	/**
	 * Registers the channel with id "10" so notifications have a channel to post to. Below API 26
	 * channels do not exist, so nothing is done. Calling this on every onCreate creates no
	 * duplicate, because createNotificationChannel with an existing id only updates that channel.
	 */
	private void createNotificationChannel() {

		// Create the NotificationChannel, but only on API 26+
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel(
					"10", "pushesandroid",
					importance);
			channel.setDescription("canal para envio de pushes android");
			// Register the channel with the system; you can't change the
			// importance
			// or other notification behaviors after this
			NotificationManager notificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(channel);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume and unregistered in onPause, so notifications are handled
		// only while the activity is in the foreground.
		LocalBroadcastManager
				.getInstance(this)
				.registerReceiver(mNotificationBroadcastReceiver,
						mIntentFilter);
		
		// check if the user is logged
		if(RequestUtils.isUserLogged(this)) {
			PreferenceManager preferences = new PreferenceManager(getBaseContext());
			
			String isverified = preferences.getStringValue(AppConstants.K_PREFERENCES_KEY_ISVERIFIED);
			
			// A stored value of "" or "0" redirects and finishes; "1" stays here. Integer.valueOf
			// throws NumberFormatException for any non-numeric stored value. The check is skipped
			// once while verifyingEmail is true.
			if(!verifyingEmail && (isverified.equals("") || Integer.valueOf(isverified) == 0)) {
				Intent intentActivity = new Intent(MainActivity.this,
						UnverifiedAccountActivity.class);
				startActivity(intentActivity);
				finish();
			}
			// Reset after the first logged-in resume so that later resumes apply the check again.
			// A successful verifyEmail stores "1", which then passes the check.
			verifyingEmail = false;
		}
	}

	@Override
	protected void onPause() {
		// The receiver is registered with LocalBroadcastManager in onResume, so it is unregistered
		// there too, and kept for the next onResume.
		try {
			if (mNotificationBroadcastReceiver != null) {
				LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotificationBroadcastReceiver);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// unbindService throws IllegalArgumentException for a connection that was never bound, so
		// unbinding only happens once a billing service has been assigned.
		if (mService != null) {
			unbindService(mServiceConn);
		}
	}

	@Override
	public void onBackPressed() {
		FragmentManager fragmentManager = getSupportFragmentManager();

		// A count of 0 means the root fragment is showing: "Salir" finishes the activity and
		// "Cancelar" just closes the dialog. Otherwise popBackStack, which runs asynchronously,
		// reverts the latest replace.
		if (fragmentManager.getBackStackEntryCount() == 0) {
			IOUtils.createConfirmDialog(this, getString(R.string.app_name),
					"¿Estás seguro de querer salir de la aplicación?",
					"Salir", "Cancelar", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface currentDialog,
								int which) {
							finish();
						}
					});
		} else {
			fragmentManager.popBackStack();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Request codes 1 and 2 are handled identically, and only with RESULT_OK; cancelled
		// results are ignored.
		if ((requestCode == 1 || requestCode == 2)
				&& resultCode == RESULT_OK) {
			try {
				// fetch the selected image from the assets uri returned
				// in the onActivityResult method as parameter (data)
				if (null != data && null != data.getData())
					imageUri = data.getData();
				String filePath = RealPathUtils.getRealPathFromURI_API19(
						MainActivity.this, imageUri);

				/* transform the image obtained in a bitmap */
				Bitmap bitmap = ImageUtils.convertBitmap(filePath);

				// The frame must hold a ProfileFragment. Any other fragment makes this cast throw,
				// and that exception, like a failed path lookup or bitmap conversion, lands in the
				// catch and shows the image-save error dialog.
				ProfileFragment profileFrag = (ProfileFragment) getSupportFragmentManager()
						.findFragmentById(R.id.frame_layout);
				profileFrag.changeUserPhoto(bitmap);

			} catch (Exception e) {
				IOUtils.createErrorDialog(
						MainActivity.this,
						getString(R.string.alert_title),
						"No se ha podido guardar la imagen correctamente. Vuelve a intentarlo más tarde o intenta subirla desde otra ubicación de almacenamiento");
			}
		}
	}
	
	/*
	 * mark the candidature as highlighted
	 */
	public void marcarCandidaturaComoDestacado(String candidatureId) {
		
		// The UI is updated in showHighlightedCandidature once the server answers 0, so a list
		// reload cannot overtake the highlight request.
		highlightCandidature(candidatureId);
	}

	/**
	 * Updates whichever fragment is in the frame once the server confirms. On
	 * JobOfferDetailFragment, the offer is marked highlighted (1) and the highlighted layout
	 * replaces the applied-not-highlighted one. On CandidaturesFragment, onResume is called
	 * directly to reload the list. Any other fragment is left unchanged.
	 */
	private void showHighlightedCandidature() {
		if(getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof JobOfferDetailFragment) {			
			((JobOfferDetailFragment)getSupportFragmentManager().findFragmentById(R.id.frame_layout)).getJobOffer().setIshighlighted(1);
			
			((JobOfferDetailFragment)getSupportFragmentManager().findFragmentById(R.id.frame_layout)).jobOfferHighlightedLayout.setVisibility(View.VISIBLE);
			((JobOfferDetailFragment)getSupportFragmentManager().findFragmentById(R.id.frame_layout)).jobOfferAppliedNotHighlightedLayout.setVisibility(View.GONE);
		}
		else if(getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof CandidaturesFragment) {
			// refresh the candidatures view
			getSupportFragmentManager().findFragmentById(R.id.frame_layout).onResume();
		}
	}
	
	/**
	 * Only shows an error dialog; no state is changed.
	 */
	public void errorRealizandoLaCompra() {
		IOUtils.createErrorDialog(MainActivity.this,
				getString(R.string.alert_title),
				"Error realizando la compra, inténtelo de nuevo");
	}
	
	/**
	 * Sends the stored user id and both link parameters to AccountRepository.verifyEmail. An OK
	 * result stores "1" under ISVERIFIED, so onResume stops redirecting to
	 * UnverifiedAccountActivity. Any other result, or a parsed error, shows "Error al verificar el
	 * email".
	 */
	public void verifyEmail(String autologin, String tologin) {
		final PreferenceManager manager = new PreferenceManager(
				Trabajosandroid.getAppContext());


		final ProgressDialog loading = ProgressDialogGenerator.generate(this);
		loading.show();
		
		ProfileResponseListener<ProfileResponse> listener = new ProfileResponseListener<ProfileResponse>(ProfileResponse.class, Trabajosandroid.getAppContext(), loading) {
			
			@Override
			public void onGetProfileSuccessfull(ProfileResponse response) {
				// check the result
				Integer result = Integer.valueOf(response.getResult());
				// success
				if(result == AppConstants.K_API_RESPONSE_RESULT_OK) {
					IOUtils.createErrorDialog(MainActivity.this,
							"¡ENHORABUENA!",
							"Tu email ha sido verificado");
					
					manager.saveStringValue(AppConstants.K_PREFERENCES_KEY_ISVERIFIED, "1");
				} else {
					IOUtils.createErrorDialog(MainActivity.this,
							"¡ERROR!",
							"Error al verificar el email");
				}
			}
			
			@Override
			public void onGetProfileError(ResponseError error) {
				IOUtils.createErrorDialog(MainActivity.this,
						getString(R.string.alert_title),
						"Error al verificar el email");
			}
		};
		
		AccountRepository.getInstance(this).verifyEmail(listener, new GenericVolleyResponseErrorListener(this) {
			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					// Dismissal is wrapped in a try so that any failure there cannot stop
					// super.onErrorResponse from running.
					if((loading != null) && (loading.isShowing())) {
						loading.dismiss();
					}
				}catch(Exception e) {
					
				}
				
				super.onErrorResponse(error);
			};
		}, manager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID), autologin, tologin);
	}

	/**
	 * Only result 0 with a non-empty offer id opens anything. It switches the bottom bar to tab 1
	 * and opens SearchFragment with the offer on the back stack. An error answer shows the generic
	 * error.
	 */
	public void getJobOffer(String jobofferid) {
		// send the request to the server
		ProgressDialog loading = ProgressDialogGenerator.generate(this);
		loading.show();

		SearchJobOffersResponseListener listener = new SearchJobOffersResponseListener<JobOfferInfoResponse>(JobOfferInfoResponse.class, Trabajosandroid.getAppContext(), loading) {
			@Override
			public void onSearchJobOffersSuccessfull(JobOfferInfoResponse response) {

				// check the result
				Integer result = Integer.valueOf(response.getResult());
				// success
				if (result == AppConstants.K_API_RESPONSE_RESULT_OK) {
					if(response.getJobOffer() != null) {
						if(!response.getJobOffer().getIdjoboffer().equals("")){
							FragmentManager fragmentManager = getSupportFragmentManager();
							// The bottom bar switches to tab 1 before the fragment change. If the
							// bottom bar fragment is missing, only the frame content changes.
							BottomBarFragment bottombarfragment  = (BottomBarFragment) fragmentManager.findFragmentById(R.id.bottombarfragment);
							if (bottombarfragment != null) {
								bottombarfragment.setTabAtPosition(1);
							}
							// Create a new Fragment to be placed in the activity layout
							SearchFragment searchFragment = new SearchFragment();
							FragmentManager fm = getSupportFragmentManager();
							FragmentTransaction ft = fm.beginTransaction();
							// pass the jobOffer to SearchFragment
							searchFragment.setJobOffer(response.getJobOffer());
							// Add the fragment to the 'frame_layout' FrameLayout
							ft.replace(R.id.frame_layout, searchFragment);
							// Add the transaction to the back stack so
							// the user can navigate back
							ft.addToBackStack(null);
							// Commit the transaction
							ft.commit();
						}
					}
				}
			}

			@Override
			public void onSearchJobOffersError(ResponseError error) {
				IOUtils.createErrorDialog(MainActivity.this,
						getString(R.string.alert_title),
						"Ha ocurrido un error. Inténtalo más tarde.");
			}
		};

		SearchJobOffersRepository.getInstance(this).getJobOffer(listener, new GenericVolleyResponseErrorListener(this){

			@Override
			public void onErrorResponse(VolleyError error) {
				// The dialog is dismissed here only on the Volley error path; on a parsed response
				// it is left to the listener it was passed to.
				loading.dismiss();
				super.onErrorResponse(error);
			}
		}, jobofferid);
	}

	/**
	 * Result 0 marks the candidature on screen. Result 3 means the session expired, which shows a
	 * message and logs the user out. Any other result shows a generic error.
	 */
	private void highlightCandidature(String candidatureId) {
		// The response listener gets the activity as its context, while the repository gets the
		// application context. The user id is read from preferences just before the request is
		// sent.
		final ProgressDialog loading = ProgressDialogGenerator.generate(this);
		loading.show();
		
		CandidaturesResponseListener<Result> listener = new CandidaturesResponseListener<Result>(Result.class, MainActivity.this, loading) {

			@Override
			public void onCandidaturesSuccessfull(Result response) {
				// check the result
				Integer result = Integer.valueOf(response.getResult());
				// success
				if(result == AppConstants.K_API_RESPONSE_RESULT_OK) {
					showHighlightedCandidature();
				}
				// error
				else {
					// session expired
					if (result == AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN) {
						IOUtils.createErrorDialog(MainActivity.this,
								getString(R.string.alert_title),
								"La sesión ha caducado");
						
						// Nothing here navigates away after logoutUser, so the dialog stays on
						// this activity.
						RequestUtils.logoutUser(MainActivity.this);
					} else {
						IOUtils.createErrorDialog(MainActivity.this,
								getString(R.string.alert_title),
								"Ha ocurrido un error. Inténtalo más tarde.");
					}
				}				
			}

			@Override
			public void onCandidaturesError(ResponseError error) {
				IOUtils.createErrorDialog(MainActivity.this,
						getString(R.string.alert_title),
						"Ha ocurrido un error. Inténtalo más tarde.");
			}
			
		};
		
		PreferenceManager manager = new PreferenceManager(Trabajosandroid.getAppContext());
		String iduser = manager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID);
		CandidaturesRepository.getInstance(Trabajosandroid.getAppContext()).highlightCandidature(listener, new GenericVolleyResponseErrorListener(this) {
			@Override
			public void onErrorResponse(VolleyError error) {
				loading.dismiss();
				super.onErrorResponse(error);
			}
		}, iduser, candidatureId);
	}

	@Override
	public void onEducationLevelSelected(EducationLevel educationLevel) {
		// take off the select fragment
		getSupportFragmentManager().popBackStackImmediate();
		// popBackStackImmediate runs the pop synchronously, so findFragmentById already returns
		// the fragment under the picker; the asynchronous popBackStack would still return the
		// picker. That fragment must be an EducationFragment, or the cast throws
		// ClassCastException.
		EducationFragment educationFragment = (EducationFragment) getSupportFragmentManager().findFragmentById(R.id.frame_layout);
		educationFragment.setSelectedEducationLevel(educationLevel);
	}

	/**
	 * A state choice goes to CreateAlertFragment, SearchFragment or EditProfileFragment, checked
	 * in that order. Any other fragment left in the frame ignores it.
	 */
	@Override
	public void onStateSelected(State state) {
		// take off the select fragment
		getSupportFragmentManager().popBackStackImmediate();

		// check the CreateAlertFragment
		if(getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof CreateAlertFragment) {
			CreateAlertFragment createAlertFragment = (CreateAlertFragment) getSupportFragmentManager()
					.findFragmentById(R.id.frame_layout);
			createAlertFragment.setSelectedState(state);
		}
		// check the SearchFragment
		else if(getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof SearchFragment) {
			SearchFragment searchFragment = (SearchFragment) getSupportFragmentManager()
					.findFragmentById(R.id.frame_layout);
			searchFragment.setSelectedState(state);
		}
		// check the EditProfileFragment
		else if(getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof EditProfileFragment) {
			EditProfileFragment editProfileFragment = (EditProfileFragment) getSupportFragmentManager()
					.findFragmentById(R.id.frame_layout);
			editProfileFragment.setSelectedState(state);
		}
	}

	@Override
	public void onProfessionSelected(Profession profession) {
		// take off the select fragment
		getSupportFragmentManager().popBackStackImmediate();
		// The fragment beneath the picker must be a CreateAlertFragment, otherwise this cast
		// throws.
		CreateAlertFragment createAlertFragment = (CreateAlertFragment) getSupportFragmentManager()
				.findFragmentById(R.id.frame_layout);
		createAlertFragment.setSelectedProfession(profession);
	}

	@Override
	public void onCreateAlertSelected() {
		// take off the select fragment
		getSupportFragmentManager().popBackStackImmediate();
		// Requires an AlertsFragment beneath the popped picker; that fragment then opens the
		// create-alert screen itself.
		AlertsFragment alertsFragment = (AlertsFragment) getSupportFragmentManager()
				.findFragmentById(R.id.frame_layout);
		alertsFragment.showCreateAlertFragment();
	}

	/**
	 * A country choice reaches SettingsFragment or EditProfileFragment; any other fragment ignores
	 * it.
	 */
	@Override
	public void onCountrySelected(Country country) {
		// take off the select fragment
		getSupportFragmentManager().popBackStackImmediate();
		
		// check the SettingsFragment
		if(getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof SettingsFragment) {
			SettingsFragment settingsFragment = (SettingsFragment) getSupportFragmentManager()
					.findFragmentById(R.id.frame_layout);
			settingsFragment.setSelectedCountry(country);
		}
		// check the EditProfileFragment
		else if(getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof EditProfileFragment) {
			EditProfileFragment editProfileFragment = (EditProfileFragment) getSupportFragmentManager()
					.findFragmentById(R.id.frame_layout);
			editProfileFragment.setSelectedCountry(country);
		}
	}

	@Override
	public void onFilterSelected(String columnname, String value) {
		// take off the select fragment
		getSupportFragmentManager().popBackStackImmediate();
		// The column name and value are passed on unchanged, and only SearchJobOffersFragment
		// reacts to them.
		if(getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof SearchJobOffersFragment) {
			SearchJobOffersFragment searchJobOffersFragment = (SearchJobOffersFragment) getSupportFragmentManager()
					.findFragmentById(R.id.frame_layout);
			searchJobOffersFragment.filterSearchOffers(columnname, value);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// requestCode is not checked and only the first grant result is read, so the outcome
		// follows the first permission. An empty result array shows the permissions error. On a
		// grant, profileImageClick runs again if ProfileFragment is showing.
		if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
			if(getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof ProfileFragment) {
				ProfileFragment profileFragment = (ProfileFragment) getSupportFragmentManager().findFragmentById(R.id.frame_layout);
				profileFragment.profileImageClick();
			}
		}
		else {
			IOUtils.createErrorDialog(MainActivity.this,
					getString(R.string.alert_title),
					"Debes dar permisos de acceso a la cámara y a la galeria para disponer de esta funcionalidad");
		}
	}
}
