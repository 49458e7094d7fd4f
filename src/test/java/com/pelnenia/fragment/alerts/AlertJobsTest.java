/*
 * Exercises the job-alerts screens of MainActivity end to end against the test server: the alert
 * list, the create form with its profession and province pickers, an alert's offers, and the edit
 * screen. Setup logs in a fresh account and waits for the splash screen to store reference data.
 * Each test then seeds alerts through the API and drives the UI by clicks and waits. Outcomes are
 * checked both on screen and in the server's stored state for that account. The helpers share the
 * `main` activity field, so any helper that reads views needs `openAlertsTab` or an explicit
 * assignment of `main` to run first.
 */
package com.pelnenia.fragment.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.pelnenia.AppTestBase;
import com.pelnenia.R;
import com.pelnenia.activity.LoginActivity;
import com.pelnenia.activity.MainActivity;
import com.pelnenia.activity.SplashActivity;
import com.pelnenia.fragment.search.JobOfferDetailFragment;
import com.pelnenia.manager.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class AlertJobsTest extends AppTestBase {

    /**
     * Account whose server-side state `alerts()` reads, so each test checks only its own data.
     */
    String email;
    /**
     * Session pair from `loggedInUser`: index 0 goes into the user path of API calls and index 1
     * is passed as the token argument to `api`.
     */
    String[] session;
    /**
     * Activity shared by all helpers; `openAlertsTab` starts it lazily, and tests that need an
     * ActivityController or an earlier start assign it themselves.
     */
    MainActivity main;

    /** Sesión iniciada con países y áreas ya guardados por la pantalla de inicio, como tras abrir la app. */
    @Before
    public void loggedInWithReferenceData() {
        email = newEmail();
        session = loggedInUser(email);
        PreferenceManager pm = new PreferenceManager(RuntimeEnvironment.getApplication());
        start(SplashActivity.class);
        // The alert pickers read these stored lists, so the tests wait until both the areas and
        // the countries values are non-empty before any screen is opened.
        waitFor("países y áreas", () -> !pm.getStringValue("areas").isEmpty() && !pm.getStringValue("countries").isEmpty());
    }

    /**
     * Seeds an alert straight through the API, bypassing the UI, and fails the test unless the
     * server answers result 0; the country id is always 100.
     */
    void addAlert(String idarea, String idprofession, String idstate) {
        String form = "idcountry=100&idstate=" + idstate + "&idarea=" + idarea + "&idprofession=" + idprofession;
        assertEquals(0, api("POST", "users/" + session[0] + "/alerts", session[1], form).get("result").getAsInt());
    }

    /**
     * Reads the fake server's stored alerts rather than the app's view, so assertions prove what
     * actually reached the server.
     */
    JsonArray alerts() {
        return server.stateOf(email).getAsJsonArray("alerts");
    }

    /**
     * Starts MainActivity only on the first call; later calls click the tab again on the same
     * activity, which makes it reload the list after alerts are added through the API.
     */
    void openAlertsTab() {
        if (main == null) {
            main = start(MainActivity.class);
        }
        main.findViewById(R.id.alertasLayout).performClick();
        idle();
    }

    /**
     * Fragment currently shown in the main container; tests compare it with instanceof to learn
     * which alert screen is open.
     */
    Object screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    void tap(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    /** Toca en la lista la fila que muestra el texto. */
    void tapRow(int recyclerId, String text) {
        List<String> rows = rows(main, recyclerId);
        for (int i = 0; i < rows.size(); i++) {
            if (List.of(rows.get(i).split(" \\| ")).contains(text)) {
                row(main, recyclerId, i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError(text + " no está en " + rows);
    }

    /**
     * The province picker is also read through `profesiones_recyclerview`, so one wait serves both
     * pickers; the wait keeps the tap from running on an empty list.
     */
    void pick(int layoutId, String text) {
        tap(layoutId);
        waitFor("selector", () -> !rows(main, R.id.profesiones_recyclerview).isEmpty());
        tapRow(R.id.profesiones_recyclerview, text);
    }

    /**
     * Reports true only while a ProgressDialog is still showing, so tests can tell that a
     * request's spinner was dismissed, including after a failure.
     */
    boolean progressShowing() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void listShowsCreateFormWhenEmptyAndSwitchesAlertOff() {
        // With no alerts the tab falls back to the create form and shows the no-alerts notice.
        openAlertsTab();
        waitFor("formulario", () -> screen() instanceof CreateAlertFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.alertas_noalerts).getVisibility());

        addAlert("2", "201", "28");
        addAlert("2", "203", "28");
        // Clicking the tab again reloads the list, which now holds the two alerts seeded through
        // the API.
        openAlertsTab();
        waitFor("lista", () -> rows(main, R.id.alertas_recyclerview).size() == 2);
        assertEquals(List.of("Camarero | Madrid | 1 oferta | (1 nueva)", "Recepcionista | Madrid | Actualmente sin ofertas"),
                rows(main, R.id.alertas_recyclerview));
        Checkable active = row(main, R.id.alertas_recyclerview, 0).findViewById(R.id.alert_switch);
        assertTrue(active.isChecked());
        ((View) active).performClick();
        // The switch is checked only after the server shows active 0 and the progress dialog has
        // closed, because the switch settles only once the response is handled.
        waitFor("desactivada en el servidor", () -> alerts().get(0).getAsJsonObject().get("active").getAsInt() == 0);
        waitFor("la respuesta", () -> !progressShowing());
        assertFalse(active.isChecked());

        // La fila de Camarero, reutilizada para una alerta sin ofertas, no guarda "(1 nueva)".
        assertEquals(List.of("Recepcionista", "Madrid", "Actualmente sin ofertas"),
                visibleTexts(rebound(main.findViewById(R.id.alertas_recyclerview), 0, 1)));
    }

    @Test
    public void withoutNetworkSwitchesGoBackAndOffersScreenIsNotBlocked() {
        // No network: the list switch, a row tap and the edit switch must each show the offline
        // message and leave their switch unchanged.
        addAlert("2", "201", "28");
        openAlertsTab();
        waitFor("lista", () -> rows(main, R.id.alertas_recyclerview).size() == 1);
        String noNetwork = "No puedes realizar esta acción sin conexión de red";
        offline(() -> {
            Checkable active = row(main, R.id.alertas_recyclerview, 0).findViewById(R.id.alert_switch);
            ((View) active).performClick();
            waitFor("error de red", () -> dialogShows(noNetwork));
            assertTrue(active.isChecked());
            closeDialogs();

            tapRow(R.id.alertas_recyclerview, "Camarero");
            waitFor("error de red", () -> dialogShows(noNetwork));
            // The failed row tap must not leave a progress dialog open behind the error.
            assertFalse(progressShowing());
            closeDialogs();
            // Even though the offers request failed, the toolbar title still leads to the edit
            // screen.
            tap(R.id.toolbar_title);
            waitFor("editar", () -> screen() instanceof EditAlertFragment);
            tap(R.id.edit_alert_switch);
            waitFor("error de red", () -> dialogShows(noNetwork));
            assertTrue(((Checkable) main.findViewById(R.id.edit_alert_switch)).isChecked());
        });
        // Once back online, the server still has notifications 1, so none of the offline toggles
        // was sent later.
        assertEquals(1, alerts().get(0).getAsJsonObject().get("notifications").getAsInt());
    }

    @Test
    public void failedSwitchesRevertWithoutSendingAgain() {
        addAlert("2", "201", "28");
        addAlert("2", "203", "28");
        openAlertsTab();
        waitFor("lista", () -> rows(main, R.id.alertas_recyclerview).size() == 2);
        // Deletes the first server alert behind the app's back, so the next toggle on the first
        // row fails on the server; the test relies on that alert being the first row.
        String id = alerts().get(0).getAsJsonObject().get("idalert").getAsString();
        api("POST", "users/" + session[0] + "/alerts/delete", session[1], "idAlert=" + id);
        Checkable active = row(main, R.id.alertas_recyclerview, 0).findViewById(R.id.alert_switch);
        ((View) active).performClick();
        waitFor("error", () -> dialogShows("Ha ocurrido un error. Inténtalo más tarde."));
        assertTrue(active.isChecked());
        assertFalse(progressShowing());
        // Exactly one dialog shows, so the failure was reported once and the request was not
        // retried.
        assertEquals(1, dialogTexts().size());
        closeDialogs();

        tapRow(R.id.alertas_recyclerview, "Recepcionista");
        waitFor("ofertas", () -> screen() instanceof AlertOffersFragment);
        tap(R.id.toolbar_title);
        waitFor("editar", () -> screen() instanceof EditAlertFragment);
        // The session expires just before the edit switch is tapped, so that request fails with
        // the expired-session answer.
        expireSession();
        tap(R.id.edit_alert_switch);
        waitFor("sesión caducada", () -> dialogShows("La sesión ha caducado"));
        assertTrue(((Checkable) main.findViewById(R.id.edit_alert_switch)).isChecked());
        assertFalse(progressShowing());
        assertEquals(1, dialogTexts().size());
        // Notifications are still 1 on the server, the app moves to LoginActivity, and the stored
        // user id is cleared.
        assertEquals(1, alerts().get(0).getAsJsonObject().get("notifications").getAsInt());
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals("", new PreferenceManager(RuntimeEnvironment.getApplication()).getStringValue("userid"));
    }

    @Test
    public void alertScreensRecreatedBeforeTheirAnswerDoNotCrash() {
        addAlert("2", "201", "28");
        // A controller is used so the same activity can be recreated in the middle of a request.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        openAlertsTab();
        waitFor("lista", () -> rows(main, R.id.alertas_recyclerview).size() == 1);
        letRequestsFinish();
        // Taps the row and recreates the activity before the offers answer arrives; the test
        // passes if the late answer does not crash the new instance.
        answerAfter(() -> row(main, R.id.alertas_recyclerview, 0).performClick(), controller::recreate);

        // Recreation replaces the activity instance, so `main` must point at the new one or
        // lookups would hit the destroyed views.
        main = controller.get();
        openAlertsTab();
        waitFor("lista", () -> rows(main, R.id.alertas_recyclerview).size() == 1);
        tapRow(R.id.alertas_recyclerview, "Camarero");
        waitFor("ofertas", () -> screen() instanceof AlertOffersFragment);
        letRequestsFinish();
        tap(R.id.toolbar_title);
        waitFor("editar", () -> screen() instanceof EditAlertFragment);
        tap(R.id.edit_alert_delete_button);
        answerAfter(() -> ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(),
                controller::recreate);
        // The confirmed delete still reached the server even though its screen was recreated.
        assertEquals(0, alerts().size());
    }

    @Test
    public void expiredSessionOnTheListGoesToLogin() {
        main = start(MainActivity.class);
        // The earlier start-up requests finish before the session expires, so only the list
        // request meets the expired session.
        letRequestsFinish();
        expireSession();
        openAlertsTab();
        waitFor("sesión caducada", () -> dialogShows("La sesión ha caducado"));
        // The expired-session dialog closes MainActivity and opens LoginActivity.
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void alertOffersMarkNewOnesAndShowEmptyScreen() {
        addAlert("2", "201", "28");
        addAlert("2", "203", "28");
        openAlertsTab();
        waitFor("lista", () -> rows(main, R.id.alertas_recyclerview).size() == 2);
        tapRow(R.id.alertas_recyclerview, "Camarero");
        waitFor("ofertas", () -> screen() instanceof AlertOffersFragment && rows(main, R.id.alerta_ofertas_recyclerview).size() == 1);
        View offer = row(main, R.id.alerta_ofertas_recyclerview, 0);
        assertTrue(rows(main, R.id.alerta_ofertas_recyclerview).get(0).startsWith("Camarero/a de sala"));
        // On the first visit the new offer's row has this background colour; it is compared later
        // with the colour after the offer has been read.
        assertEquals(0x40FFA0A0, ((ColorDrawable) offer.getBackground()).getColor());

        offer.performClick();
        waitFor("detalle", () -> screen() instanceof JobOfferDetailFragment);
        main.onBackPressed();
        waitFor("vuelta", () -> screen() instanceof AlertOffersFragment);
        idle();
        // Returning from the offer detail keeps the single row and does not duplicate the list.
        assertEquals(1, rows(main, R.id.alerta_ofertas_recyclerview).size());

        main.onBackPressed();
        // After the offers were viewed, the list row loses its "(1 nueva)" suffix.
        waitFor("lista sin nuevas", () -> rows(main, R.id.alertas_recyclerview).size() == 2
                && rows(main, R.id.alertas_recyclerview).get(0).equals("Camarero | Madrid | 1 oferta"));
        tapRow(R.id.alertas_recyclerview, "Camarero");
        waitFor("ofertas leídas", () -> rows(main, R.id.alerta_ofertas_recyclerview).size() == 1);
        // On the second visit the same offer row is plain opaque white, so it is no longer marked
        // as new.
        assertEquals(0xFFFFFFFF, ((ColorDrawable) row(main, R.id.alerta_ofertas_recyclerview, 0).getBackground()).getColor());

        main.onBackPressed();
        waitFor("lista", () -> rows(main, R.id.alertas_recyclerview).size() == 2);
        tapRow(R.id.alertas_recyclerview, "Recepcionista");
        waitFor("vacía", () -> screen() instanceof AlertOffersFragment);
        // An alert with no offers shows the empty notice and hides the list.
        assertEquals(View.VISIBLE, main.findViewById(R.id.alerta_ofertas_empty).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.alerta_ofertas_recyclerview).getVisibility());
    }

    @Test
    public void createAlertWithProfessionAndProvincePickers() {
        openAlertsTab();
        waitFor("formulario", () -> screen() instanceof CreateAlertFragment);
        // The profession picker is opened by hand instead of through `pick`, so its letter
        // headings can be checked before a row is tapped.
        tap(R.id.create_alert_profession_layout);
        waitFor("selector", () -> !rows(main, R.id.profesiones_recyclerview).isEmpty());
        assertLetterHeadings(rows(main, R.id.profesiones_recyclerview));
        tapRow(R.id.profesiones_recyclerview, "Camarero");
        waitFor("de vuelta", () -> screen() instanceof CreateAlertFragment);
        pick(R.id.create_alert_province_layout, "Madrid");
        waitFor("de vuelta", () -> screen() instanceof CreateAlertFragment);
        assertEquals(List.of("Camarero", "Madrid"), List.of(
                ((TextView) main.findViewById(R.id.create_alert_profession_text)).getText().toString(),
                ((TextView) main.findViewById(R.id.create_alert_province_text)).getText().toString()));
        tap(R.id.create_alert_button);
        waitFor("lista", () -> screen() instanceof AlertsFragment && rows(main, R.id.alertas_recyclerview).size() == 1);
        assertTrue(rows(main, R.id.alertas_recyclerview).get(0).startsWith("Camarero | Madrid"));
        // The server stored the alert under area id 2, taken from the chosen profession.
        assertEquals(2, alerts().get(0).getAsJsonObject().getAsJsonObject("area").get("idarea").getAsInt());
    }

    @Test
    public void createAlertNeedsProfessionAndProvinceAndRejectsExistingOne() {
        addAlert("2", "201", "28");
        openAlertsTab();
        waitFor("lista", () -> rows(main, R.id.alertas_recyclerview).size() == 1);
        tap(R.id.createalert);
        waitFor("formulario", () -> screen() instanceof CreateAlertFragment);
        tap(R.id.create_alert_button);
        // Validation runs before any request: with neither field set a combined message shows, and
        // with one field set the message names the missing one.
        assertTrue(dialogShows("La profesión y la provincia son obligatorias"));
        closeDialogs();
        pick(R.id.create_alert_province_layout, "Madrid");
        tap(R.id.create_alert_button);
        assertTrue(dialogShows("La profesión es obligatoria"));
        closeDialogs();
        // Going back and opening the form again resets it, so the province chosen earlier is gone
        // and only the profession is set.
        main.onBackPressed();
        idle();
        tap(R.id.createalert);
        pick(R.id.create_alert_profession_layout, "Camarero");
        tap(R.id.create_alert_button);
        assertTrue(dialogShows("La provincia es obligatoria"));
        closeDialogs();

        pick(R.id.create_alert_province_layout, "Madrid");
        tap(R.id.create_alert_button);
        // Both fields are valid, but the alert duplicates the seeded one, so the server rejects
        // it; the count stays at 1 and the form stays open.
        waitFor("ya existe", () -> dialogShows("Ha ocurrido un error. Inténtalo más tarde."));
        assertEquals(1, alerts().size());
        assertTrue(screen() instanceof CreateAlertFragment);
    }

    @Test
    public void editAlertNotificationsAndDeleteWithConfirmation() {
        addAlert("2", "201", "28");
        addAlert("2", "203", "28");
        openAlertsTab();
        waitFor("lista", () -> rows(main, R.id.alertas_recyclerview).size() == 2);
        tapRow(R.id.alertas_recyclerview, "Camarero");
        waitFor("ofertas", () -> screen() instanceof AlertOffersFragment);
        tap(R.id.toolbar_title);
        waitFor("editar", () -> screen() instanceof EditAlertFragment);

        Checkable notifications = main.findViewById(R.id.edit_alert_switch);
        assertTrue(notifications.isChecked());
        tap(R.id.edit_alert_switch);
        // Turning the switch off reaches the server as notifications 0 for the first alert.
        waitFor("avisos apagados", () -> alerts().get(0).getAsJsonObject().get("notifications").getAsInt() == 0);

        tap(R.id.edit_alert_delete_button);
        assertTrue(dialogShows("¿Estás seguro de borrar la alerta?"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, alerts().size());
        tap(R.id.edit_alert_delete_button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming deletes the alert and returns to the list, now holding only the other alert.
        waitFor("lista sin la alerta", () -> screen() instanceof AlertsFragment
                && rows(main, R.id.alertas_recyclerview).size() == 1);
        assertTrue(rows(main, R.id.alertas_recyclerview).get(0).startsWith("Recepcionista"));
        assertEquals(1, alerts().size());
    }
}
