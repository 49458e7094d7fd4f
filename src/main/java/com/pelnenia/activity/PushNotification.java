/*
 * Forwards a tapped push to MainActivity. It parses the "pushmap" extra, whose "message" field is
 * itself a JSON string, and reads the "custom" object inside it. Type "alert" with an "alert"
 * object holding "idalert" is forwarded as the "pushalert" extra; type "application" with an
 * "application" object holding "id" is forwarded as "pushcandidature". A user who is not logged in
 * goes to LoginActivity instead.
 */
package com.pelnenia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.utils.RequestUtils;

public class PushNotification extends Activity {
	
	private Uri uri;
	private ProgressDialog loading;
	
	/**
	 * Built during construction from the application context, so it is ready before onCreate runs.
	 */
	FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(Trabajosandroid.getAppContext());
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// check if the user is logged
		if(!RequestUtils.isUserLogged(Trabajosandroid.getAppContext())){
			// redirect to login_activity
			Intent intent = new Intent(this,
					LoginActivity.class);
			startActivity(intent);
			this.finish();
			return;
		}
		
        Intent push = getIntent();
        Bundle extras = push.getExtras();
        // Without extras, this returns without forwarding anything or finishing the activity.
        if (extras == null) {
                return;
        }
       
		// parse the data obtained
		JsonElement jelement = new JsonParser().parse(extras.getString("pushmap"));
		JsonObject  jobject = jelement.getAsJsonObject();
		JsonPrimitive msgItem = jobject.getAsJsonPrimitive("message");
		if(msgItem != null) {
			// parse again the data
			JsonElement jelement2 = new JsonParser().parse(msgItem.getAsString());
			JsonObject  msgObject = (JsonObject) jelement2;
			if(msgObject.get("custom") != null) {
				JsonObject customJSON = (JsonObject) msgObject.get("custom");
				// intent from alert
				if((customJSON.get("type") != null) && (customJSON.getAsJsonPrimitive("type").getAsString().equals("alert"))) {
					if(customJSON.get("alert") != null) {
						// log push alert click
						Bundle bundle = new Bundle();
						// The click is logged as soon as the alert object exists, even when it
						// lacks idalert and nothing is forwarded.
						mFirebaseAnalytics.logEvent("push_alerta_click", bundle);
						
						JsonObject alertJSON = (JsonObject) customJSON.get("alert");
						if(alertJSON.get("idalert") != null) {
							
							Intent intentActivity = new Intent(this,
									MainActivity.class);
							// add the alert
							intentActivity.putExtra("pushalert", alertJSON.toString());
							startActivity(intentActivity);
							this.finish();
						}						
					}
				}
				// intent from candidature
				else if((customJSON.get("type") != null) && (customJSON.getAsJsonPrimitive("type").getAsString().equals("application"))) {
					if(customJSON.get("application") != null) {
						JsonObject candidatureJSON = (JsonObject) customJSON.get("application");
						
						// log push candidature click
						Bundle bundle = new Bundle();
						// Logged before the id check, so a candidature without "id" is still
						// counted.
						mFirebaseAnalytics.logEvent("push_candidatura_click", bundle);
						
						if(candidatureJSON.get("id") != null) {
							Intent intentActivity = new Intent(this,
									MainActivity.class);
							// add the candidature
							intentActivity.putExtra("pushcandidature", candidatureJSON.toString());
							startActivity(intentActivity);
							this.finish();
						}
					}
				}
			}
		}
    }

	/**
	 * Follows the getBaseContext chain through ContextWrapper layers until it reaches an Activity.
	 * A null context, or one that is not a wrapper, yields null.
	 */
	private Activity getActivity(Context context) {
        if (context == null) {
                return null;
        }
        if (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                        return (Activity) context;
                }
                return getActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }
}
