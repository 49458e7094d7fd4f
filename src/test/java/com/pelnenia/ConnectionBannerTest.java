/*
 * Checks that losing connectivity puts the no-connection notice over the activity the user is
 * looking at. The notice must go away when the network returns or when its close icon is tapped,
 * and a finished screen must never end up holding it. network fakes the connectivity change,
 * banner finds the notice among the windows added through the WindowManager, and assertOver ties
 * that notice to a given activity by its window token.
 */
package com.pelnenia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.WindowManager;

import com.pelnenia.activity.CountriesActivity;
import com.pelnenia.activity.EditProfileActivity;
import com.pelnenia.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** J37: sin red aparece connection_layout sobre la pantalla que se ve; con red o con Cerrar se quita. */
public class ConnectionBannerTest extends AppTestBase {

    /**
     * Sets the shadow ConnectivityManager's active network to a connected Wi-Fi network, or to
     * none. It then broadcasts CONNECTIVITY_ACTION and idles the main looper, so the app's
     * receivers handle the change before the next assertion.
     */
    private static void network(boolean on) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /** El aviso puesto en alguna ventana, o null. */
    private static View banner(Activity screen) {
        WindowManager wm = (WindowManager) screen.getSystemService(Context.WINDOW_SERVICE);
        // The notice is added as a separate window, so it is looked for among every view the
        // WindowManager holds and matched by its visible text.
        for (View view : ((ShadowWindowManagerImpl) shadowOf(wm)).getViews()) {
            if (visibleTexts(view).contains("No tienes conexión a internet")) {
                return view;
            }
        }
        return null;
    }

    private static void assertOver(Activity screen) {
        View banner = banner(screen);
        assertNotNull("sin aviso", banner);
        // Equal tokens mean the notice was attached to this activity's window rather than to some
        // other screen's.
        assertSame(screen.getWindow().getAttributes().token, ((WindowManager.LayoutParams) banner.getLayoutParams()).token);
    }

    @Test
    public void losingTheNetworkShowsTheBannerAndGettingItBackRemovesIt() {
        loggedInUser(newEmail());
        MainActivity main = start(MainActivity.class);
        assertNull(banner(main));
        network(false);
        assertOver(main);
        network(true);
        assertNull(banner(main));
    }

    @Test
    public void theBannerFollowsTheScreenShownAndItsCloseButtonRemovesIt() {
        loggedInUser(newEmail());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Editar el perfil y volver: la pantalla que se ve es otra vez la principal.
        controller.pause().stop();
        Intent edit = new Intent(main, EditProfileActivity.class).putExtra("birthdate", "1990-05-14");
        Robolectric.buildActivity(EditProfileActivity.class, edit).setup().pause().stop().destroy();
        // Restart, start and resume make main the shown screen again after the edit screen was
        // destroyed, so the notice has to land on main and not on the gone screen.
        controller.restart().start().resume();
        idle();
        network(false);
        assertOver(main);
        banner(main).findViewById(R.id.close_image).performClick();
        idle();
        assertNull(banner(main));
        // Puts the connection back so the test ends online.
        network(true);
    }

    @Test
    public void aScreenThatHasFinishedDoesNotKeepTheBanner() {
        loggedInUser(newEmail());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause();
        // Elegido un país, su pantalla se cierra y la red cae antes de que vuelva la principal.
        Robolectric.buildActivity(CountriesActivity.class).setup().get().finish();
        // The drop and the return happen while main is paused and the countries screen has already
        // finished, so neither may keep a notice. Only the later drop, after resume, must put the
        // notice over main.
        network(false);
        network(true);
        controller.resume();
        network(false);
        assertOver(controller.get());
        network(true);
        assertNull(banner(controller.get()));
    }
}
