/*
 * Application subclass that keeps an app-wide context and a reference to the screen last
 * registered through setCurrentActivity, and shows or hides an offline banner as DroidNet reports
 * connectivity changes. onCreate registers the activity tracker, initialises DroidNet and
 * subscribes this object, so each change reaches onInternetConnectivityChanged and then netIsOn or
 * netIsOff. Both share the static banner view: netIsOff inflates and shows it only while none is
 * held, and netIsOn hides it and clears the field so the next disconnection builds a fresh one.
 */
package com.pelnenia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.multidex.MultiDex;

import com.droidnet.DroidListener;
import com.droidnet.DroidNet;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelnenia.decorator.ConnectionDecorator;

public class Trabajosandroid
  extends Application
  implements DroidListener
{ 
  /**
   * Set in onCreate, so getAppContext returns null until then.
   */
  private static Context context;
  private static Activity currentActivity = null;
  private static Button closeImage;
  private  static View withoutConnectionView;
  private DroidNet mDroidNet;
  private Intent networkIntent;


  public void onCreate() {
    super.onCreate();
    context = getApplicationContext();
    registerActivityLifecycleCallbacks(com.pelnenia.utils.IOUtils.activityTracker);
    // DroidNet must be initialised before getInstance is called on the next line.
    DroidNet.init(this);
    this.mDroidNet = DroidNet.getInstance();
    this.mDroidNet.addInternetConnectivityListener(this);
  }


  public void onLowMemory() {
    super.onLowMemory();
    // Removes the connectivity listeners, this one included, so no banner changes follow a
    // low-memory callback.
    DroidNet.getInstance().removeAllInternetConnectivityChangeListeners();
  }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public static void setCurrentActivity(Activity currentActivity) {
    Trabajosandroid.currentActivity = currentActivity;
  }

  public static Context getAppContext() {
    return context;
  }



  public void onInternetConnectivityChanged(boolean isConnected) {
    if (isConnected) {
      try {
        netIsOn();
      } catch (Exception exception) {
        // Failures while hiding the banner are recorded to Crashlytics instead of reaching
        // DroidNet.
        FirebaseCrashlytics.getInstance().recordException(exception);
      }
    } else {
      netIsOff();
    }
  }



  private void netIsOn() {
    if (currentActivity != null)
      if (withoutConnectionView != null && !currentActivity.isFinishing())
      {
        ConnectionDecorator.hideConnectionView(currentActivity, withoutConnectionView);
        // Clearing the field lets netIsOff inflate a new banner on the next loss of connection.
        withoutConnectionView = null;
      }
  }




  private void netIsOff() {
    // A screen that is finishing gets no banner: netIsOn could not take it off again.
    if (currentActivity != null && currentActivity instanceof Activity && !currentActivity.isFinishing())
    {
      if (withoutConnectionView == null) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        withoutConnectionView = inflater.inflate(R.layout.connection_layout, null);
        closeImage = (Button)withoutConnectionView.findViewById(R.id.close_image);
        
        closeImage.setOnClickListener(new View.OnClickListener() {

              // The close button reuses the reconnect path, so closing hides the banner and clears
              // the field.
              public void onClick(View view) { netIsOn(); }
            });
        
        try { ConnectionDecorator.showConnectionView(currentActivity, withoutConnectionView); } catch (Exception e) {}
      } 
    }
  }
}
