/*
 * Tests the applications tab and the screens it leads to against the test server. Accounts apply
 * to offers through the API, and the tests then check the list and its state filter, opening a
 * detail (which marks the application read), highlighting through the billing listener, and holder
 * rebinding. They also check that recreating the activity mid-request does not crash, and that
 * push intents route to the right screen or to login. Static helpers read the account's server
 * state, so assertions can confirm what the app sent.
 */
package com.pelnenia.fragment.candidaturas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingResult;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelnenia.AppTestBase;
import com.pelnenia.R;
import com.pelnenia.activity.LoginActivity;
import com.pelnenia.activity.MainActivity;
import com.pelnenia.activity.PushNotification;
import com.pelnenia.adapter.CandidatureRecyclerViewAdapter;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.fragment.search.JobOfferDetailFragment;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.Candidature;
import com.pelnenia.utils.NotificationInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class CandidatureJobsTest extends AppTestBase {

    /** La cuenta se inscribe en las ofertas, como antes desde la búsqueda. */
    static void applyTo(String email, String[] session, String... offers) {
        // Applies with the account's own curriculum id read from server state; every offer must
        // answer result 0, and no UI is involved.
        String cv = server.stateOf(email).getAsJsonObject("curriculum").get("curriculumId").getAsString();
        for (String offer : offers) {
            assertEquals(0, api("POST", "joboffers/" + offer + "/apply", session[1], "idcurriculum=" + cv).get("result").getAsInt());
        }
    }

    static JsonObject application(String email, String offer) {
        // Linear scan of the account's stored applications; returns null when the account never
        // applied to that offer.
        for (var e : server.stateOf(email).getAsJsonArray("applications")) {
            if (e.getAsJsonObject().get("idjoboffer").getAsString().equals(offer)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static MainActivity openTab(int tab) {
        // Starts a new MainActivity on every call and switches to the given tab before returning.
        MainActivity main = start(MainActivity.class);
        main.findViewById(tab).performClick();
        idle();
        return main;
    }

    static List<String> menuTitles(PopupMenu popup) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            // Disabled items get " off" appended, so a filter with zero entries reads like "Leídas
            // (0) off".
            titles.add(popup.getMenu().getItem(i).getTitle() + (popup.getMenu().getItem(i).isEnabled() ? "" : " off"));
        }
        return titles;
    }

    @Test
    public void listWithStatesFilterAndDetailMarkingRead() {
        String email = newEmail();
        String[] session = loggedInUser(email);
        MainActivity main = openTab(R.id.candidaturasLayout);
        waitFor("pantalla vacía", () -> main.findViewById(R.id.candidaturas_empty).getVisibility() == View.VISIBLE);
        assertTrue(visibleTexts(main.findViewById(R.id.candidaturas_empty)).contains("Todavía no te has inscrito en ninguna oferta"));

        applyTo(email, session, "1002", "1004", "1006");
        // Moves one application to another state on the server before the list reloads, so the
        // list mixes two states.
        server.changeCandidatureState(email, "1004", 5);
        main.findViewById(R.id.candidaturasLayout).performClick();
        waitFor("lista", () -> rows(main, R.id.candidaturas_recyclerview).size() == 3);
        List<String> rows = rows(main, R.id.candidaturas_recyclerview);
        assertTrue(rows.get(0), rows.get(0).startsWith("Camarero/a de sala | 1 |") && rows.get(0).contains("Recibida"));
        assertTrue(rows.get(1), rows.get(1).contains("Desestimada"));

        main.findViewById(R.id.toolbar_option_right_1).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Each filter shows its count, and filters with a count of 0 are disabled.
        assertEquals(List.of("Todas (3)", "Recibidas (2)", "Leídas (0) off", "Preseleccionadas (0) off", "Seleccionadas (0) off",
                "Desestimadas (1)", "Cerradas (0) off", "Destacadas (0) off"), menuTitles(popup));
        // Choosing a disabled item does nothing and returns false; the received filter then leaves
        // 2 rows.
        assertFalse(popup.getMenu().performIdentifierAction(R.id.candidatures_leidas, 0));
        assertTrue(popup.getMenu().performIdentifierAction(R.id.candidatures_recibidas, 0));
        idle();
        rows = rows(main, R.id.candidaturas_recyclerview);
        assertEquals(2, rows.size());

        row(main, R.id.candidaturas_recyclerview, 0).performClick();
        // The first received row is offer 1006; opening its detail marks it as read on the server.
        waitFor("leída en el servidor", () -> application(email, "1006").get("state").getAsString().equals("Leído"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof CandidatureDetailFragment);
        List<String> detail = visibleTexts(main.findViewById(R.id.frame_layout));
        assertTrue(detail.toString(), detail.contains("Camarero/a de sala") && detail.contains("Han recibido tu candidatura"));

        letRequestsFinish();
        main.onBackPressed();
        // Going back reloads all 3 rows, and the read state also shows up in the filter count.
        waitFor("lista recargada", () -> rows(main, R.id.candidaturas_recyclerview).size() == 3
                && rows(main, R.id.candidaturas_recyclerview).get(0).contains("Leída"));
        main.findViewById(R.id.toolbar_option_right_1).performClick();
        assertTrue(menuTitles(ShadowPopupMenu.getLatestPopupMenu()).contains("Leídas (1)"));
    }

    @Test
    public void highlightFromRowAndFromOfferDetail() {
        String email = newEmail();
        String[] session = loggedInUser(email);
        applyTo(email, session, "1002", "1004");
        MainActivity main = openTab(R.id.candidaturasLayout);
        waitFor("lista", () -> rows(main, R.id.candidaturas_recyclerview).size() == 2);

        row(main, R.id.candidaturas_recyclerview, 0).findViewById(R.id.candidature_highlight_button).performClick();
        idle();
        // Purchasing cannot finish in the test environment, so an error dialog appears first; the
        // highlight then happens when the billing listener is called directly.
        assertTrue(dialogTexts().toString(), dialogShows("Error realizando la compra"));
        closeDialogs();
        // A consume response with code 0 acts as a finished purchase: the first row (offer 1004)
        // becomes highlighted both on screen and on the server.
        AppConstants.billingListener.onConsumeResponse(BillingResult.newBuilder().setResponseCode(0).build(), "compra");
        waitFor("fila destacada", () -> row(main, R.id.candidaturas_recyclerview, 0)
                .findViewById(R.id.candidature_highlighted_image).getVisibility() == View.VISIBLE);
        assertEquals(1, application(email, "1004").get("ishighlighted").getAsInt());

        // An alert on this account opens offer 1006 from the alerts tab, to test highlighting from
        // the offer detail screen.
        api("POST", "users/" + session[0] + "/alerts", session[1], "idcountry=100&idstate=28&idarea=2&idprofession=201");
        main.findViewById(R.id.alertasLayout).performClick();
        waitFor("alerta", () -> rows(main, R.id.alertas_recyclerview).size() == 1);
        row(main, R.id.alertas_recyclerview, 0).performClick();
        waitFor("ofertas", () -> rows(main, R.id.alerta_ofertas_recyclerview).size() == 1);
        row(main, R.id.alerta_ofertas_recyclerview, 0).performClick();
        waitFor("oferta", () -> main.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof JobOfferDetailFragment);
        main.findViewById(R.id.joboffer_notapplied_layout).performClick();
        waitFor("inscrita", () -> dialogShows("¡Inscripción realizada!"));
        closeDialogs();
        main.findViewById(R.id.joboffer_applied_nothighlighted_layout).performClick();
        idle();
        assertTrue(dialogShows("Error realizando la compra"));
        closeDialogs();
        // The purchase error leaves the server flag at 0 until the consume callback runs.
        assertEquals(0, application(email, "1006").get("ishighlighted").getAsInt());
        AppConstants.billingListener.onConsumeResponse(BillingResult.newBuilder().setResponseCode(0).build(), "compra");
        waitFor("destacada", () -> main.findViewById(R.id.joboffer_highlighted_layout).getVisibility() == View.VISIBLE);
        assertEquals(1, application(email, "1006").get("ishighlighted").getAsInt());
        // Once highlighted, the detail swaps the not-highlighted layout for the highlighted one.
        assertEquals(View.GONE, main.findViewById(R.id.joboffer_applied_nothighlighted_layout).getVisibility());
    }

    @Test
    public void recycledRowTakesTheTitleAndColourOfItsCandidature() {
        Gson gson = new Gson();
        // The second candidature has no joboffer, so any title or company left from the first
        // binding would show up in the visible texts.
        List<Candidature> list = List.of(
                gson.fromJson("{id:'1', state:'Desestimado', date:'01/02/2024', history:[], joboffer:{idjoboffer:'1002', jobtitle:'Camarero/a de sala', companyname:'Casa Lola'}}", Candidature.class),
                gson.fromJson("{id:'2', state:'Recibido', date:'02/02/2024', history:[]}", Candidature.class));
        CandidatureRecyclerViewAdapter adapter = new CandidatureRecyclerViewAdapter(list);
        CandidatureRecyclerViewAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        // Binding the same holder twice mimics recycling: only the second item's state and date
        // may remain, and the state's colour must be the date's colour.
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals(List.of("Recibida", "Inscrito el 02/02/2024"), visibleTexts(holder.itemView));
        assertEquals(holder.candidatureDate.getCurrentTextColor(), holder.candidatureState.getCurrentTextColor());
    }

    @Test
    public void screensRecreatedBeforeTheirAnswerDoNotCrash() {
        String email = newEmail();
        String[] session = loggedInUser(email);
        applyTo(email, session, "1002");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.candidaturasLayout).performClick();
        waitFor("lista", () -> rows(controller.get(), R.id.candidaturas_recyclerview).size() == 1);
        letRequestsFinish();
        // Taps the row and recreates the activity before the detail answer arrives; the read state
        // still reaches the server.
        answerAfter(() -> row(controller.get(), R.id.candidaturas_recyclerview, 0).performClick(), controller::recreate);
        assertEquals("Leído", application(email, "1002").get("state").getAsString());

        expireSession();
        // Repeats the recreation with an expired session, so the test passes only if that error
        // path does not crash either.
        answerAfter(() -> controller.get().findViewById(R.id.candidaturasLayout).performClick(), controller::recreate);
    }

    static Intent push(String type, JsonObject content) {
        // The content sits under a key named after the type, and `message` is stored as a JSON
        // string inside the JSON extra. For type "alert" the extra reads
        // {"message":"{\"custom\":{\"type\":\"alert\",\"alert\":{...}}}"}.
        JsonObject custom = new JsonObject();
        custom.addProperty("type", type);
        custom.add(type, content);
        JsonObject message = new JsonObject();
        message.add("custom", custom);
        JsonObject map = new JsonObject();
        map.addProperty("message", message.toString());
        return new Intent(RuntimeEnvironment.getApplication(), PushNotification.class).putExtra("pushmap", map.toString());
    }

    @Test
    public void pushOpensCandidatureOrAlertAndReceiverRefreshesBadges() throws Exception {
        String email = newEmail();
        String[] session = loggedInUser(email);
        applyTo(email, session, "1002");
        assertEquals(0, api("POST", "users/" + session[0] + "/alerts", session[1], "idcountry=100&idstate=28&idarea=2&idprofession=201").get("result").getAsInt());
        JsonObject candidature = api("GET", "users/" + session[0] + "/applications?offset=0&num=10&lang=es", session[1], null)
                .getAsJsonArray("applications").get(0).getAsJsonObject();
        JsonObject alert = api("GET", "users/" + session[0] + "/alerts?offset=0&num=10&lang=es", session[1], null)
                .getAsJsonArray("alerts").get(0).getAsJsonObject();

        // The push activity only forwards: the intent it starts is then started by hand as
        // MainActivity, which opens the application's detail and marks it read.
        start(PushNotification.class, push("application", candidature));
        Intent open = nextActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        MainActivity main = start(MainActivity.class, open);
        waitFor("leída en el servidor", () -> application(email, "1002").get("state").getAsString().equals("Leído"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof CandidatureDetailFragment);
        assertTrue(visibleTexts(main.findViewById(R.id.frame_layout)).contains("Desarrollador Android"));

        start(PushNotification.class, push("alert", alert));
        // An alert push opens that alert's offers directly.
        MainActivity alerts = start(MainActivity.class, nextActivity());
        waitFor("ofertas de la alerta", () -> rows(alerts, R.id.alerta_ofertas_recyclerview).size() == 1);
        assertTrue(rows(alerts, R.id.alerta_ofertas_recyclerview).get(0).contains("Camarero/a de sala"));

        applyTo(email, session, "1004");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Supplier<String> badge = () -> ((TextView) controller.get().findViewById(R.id.candidaturasBadge)).getText().toString();
        // The badge counts one application with news after the second application.
        waitFor("insignia", () -> badge.get().equals("1"));
        // Las pantallas de otras pruebas siguen registradas en el LocalBroadcastManager estático: uno nuevo.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Clearing the static field makes the next `getInstance` build a new manager.
        instance.set(null, null);
        // Pause and resume run after the reset, so anything the activity registers in those
        // callbacks goes to the new manager.
        controller.pause().resume();
        // The state change must be stored before the broadcast, so that the refresh it triggers
        // sees it and the badge goes from 1 to 2.
        server.changeCandidatureState(email, "1002", 3);
        LocalBroadcastManager.getInstance(controller.get()).sendBroadcast(
                new Intent("com.pelnenia.NOTIFICATION_RECEIVED").putExtra("NotificationContent", new NotificationInfo()));
        waitFor("insignia al día", () -> badge.get().equals("2"));
    }

    @Test
    public void pushForLoggedOutUserGoesToLoginAndExpiredSessionLogsOut() {
        JsonObject candidature = new JsonObject();
        candidature.addProperty("id", "1");
        start(PushNotification.class, push("application", candidature));
        Intent next = nextActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // No activity follows the login screen, so the candidature is not opened for a logged-out
        // user.
        assertNull(nextActivity());

        String email = newEmail();
        loggedInUser(email);
        MainActivity main = start(MainActivity.class);
        expireSession();
        main.findViewById(R.id.candidaturasLayout).performClick();
        waitFor("sesión caducada", () -> dialogShows("La sesión ha caducado"));
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // After the expired-session dialog, MainActivity finishes, LoginActivity opens, and the
        // stored user id is cleared.
        assertEquals("", new PreferenceManager(RuntimeEnvironment.getApplication()).getStringValue("userid"));
    }
}
