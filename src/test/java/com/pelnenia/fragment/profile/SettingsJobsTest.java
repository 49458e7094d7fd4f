/*
 * Robolectric tests that drive the settings screen opened from the profile: the notification
 * switches kept in step with the server, the password and email change forms with each error the
 * server returns, deleting the account, logging out, choosing a country and the support links.
 * Each test starts from a new logged-in account through startOnProfile, keeps the running
 * MainActivity in main and reads the fragment shown in R.id.frame_layout through screen(). Results
 * are checked in three places: the widgets and dialogs on screen, the stored preferences read
 * through PreferenceManager, and the record the test server holds for email. Expired-session cases
 * call expireSession before acting and expect a move to LoginActivity or an error dialog.
 */
package com.pelnenia.fragment.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenia.AppTestBase;
import com.pelnenia.Launcher;
import com.pelnenia.R;
import com.pelnenia.activity.LoginActivity;
import com.pelnenia.activity.MainActivity;
import com.pelnenia.activity.WelcomeActivity;
import com.pelnenia.adapter.SettingsRecyclerViewAdapter;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.utils.IOUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class SettingsJobsTest extends AppTestBase {

    /**
     * Replaced whenever a test starts MainActivity again, so later lookups must go through this
     * field rather than an earlier reference.
     */
    private MainActivity main;
    private String email;
    /**
     * Login data returned for the account; the logout test reads index 1 as the token the
     * preferences must still hold after a cancelled logout.
     */
    private String[] session;

    /** Arranca la app con una sesión verificada y espera el perfil; devuelve su botón de ajustes. */
    private View startOnProfile() {
        // Each call makes a new account and overwrites email, session and main, so a second call
        // in one test moves every later server check to the new account.
        email = newEmail();
        session = loggedInUser(email);
        main = (MainActivity) Launcher.reachedScreen();
        View button = main.findViewById(R.id.profile_settings_button);
        // The profile counts as ready only once its settings button has a click listener; a click
        // before that would not open the settings.
        waitFor("el perfil", button::hasOnClickListeners);
        return button;
    }

    private void openSettings() {
        startOnProfile().performClick();
        // Runs the pending fragment transaction so the assertion sees the settings fragment
        // instead of the profile.
        idle();
        assertTrue(screen() instanceof SettingsFragment);
    }

    private Fragment screen() {
        // Whatever fragment currently fills the main container; the tests use it to tell which
        // screen is showing after a click or a back press.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /** Pulsa la fila de los ajustes y deja que se muestre lo que abre. */
    private void tapSetting(int position) {
        // Positions in the settings list as these tests use them: 1 and 2 notification switches, 4
        // password, 5 email, 6 delete account, 7 logout, 8 country, 10 to 12 the support links.
        row(main, R.id.settings_recyclerview, position).performClick();
        idle();
    }

    private static PreferenceManager prefs() {
        // A new instance on each call, so every read returns what is stored at that moment rather
        // than a value captured earlier in the test.
        return new PreferenceManager(RuntimeEnvironment.getApplication());
    }

    /** Escribe en la fila de un formulario de los ajustes. */
    private void typeRow(int recycler, int position, String text) {
        ((EditText) row(main, recycler, position).findViewById(R.id.item_content)).setText(text);
    }

    private static void answerDialog(int button) {
        // The latest dialog may be either the framework AlertDialog or the AndroidX one, so the
        // type is checked before casting; casting to the wrong class would throw
        // ClassCastException.
        Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(button)
                : ((androidx.appcompat.app.AlertDialog) d).getButton(button)).performClick();
        // Lets the click handler and any navigation it starts finish before the caller asserts.
        idle();
    }

    private String notification(String type) {
        // Reads notifications.<type> from the server record as the string "0" or "1", the same
        // form the app stores in its preferences.
        return server.stateOf(email).getAsJsonObject("notifications").get(type).getAsString();
    }

    // J32 --------------------------------------------------------------------------------------

    @Test
    public void notificationSwitchesAreReadFromAndSentToTheServer() {
        openSettings();
        CompoundButton offers = row(main, R.id.settings_recyclerview, 1).findViewById(R.id.option_switch);
        CompoundButton applications = row(main, R.id.settings_recyclerview, 2).findViewById(R.id.option_switch);
        // For a new account both notifications start on, so the test waits until the server's
        // values have reached both switches before toggling one.
        waitFor("los interruptores", () -> offers.isChecked() && applications.isChecked());
        offers.performClick();
        // The stored preference turns "0" only after the change is handled; the server is then
        // checked so that offers is "0" and applications keeps "1".
        waitFor("el cambio", () -> prefs().getStringValue("notificationsoffers").equals("0"));
        assertEquals("0", notification("offers"));
        assertEquals("1", notification("applications"));

        // Bajar hasta "Contacto" y volver a subir vuelve a atar los interruptores sin cambiar nada.
        RecyclerView list = main.findViewById(R.id.settings_recyclerview);
        // Position 12 is the last row; scrolling there takes row 1 off screen, and the null holder
        // asserted next proves its view was recycled.
        list.scrollToPosition(12);
        idle();
        assertNull(list.findViewHolderForAdapterPosition(1));
        list.scrollToPosition(0);
        idle();
        // Waits for any requests started by rebinding; the unchanged "0 1" on the server shows
        // that re-binding the switches sends no changes.
        letRequestsFinish();
        assertEquals("[false, true]", switches(list));
        assertEquals("0 1", notification("offers") + " " + notification("applications"));
        // Leaving and reopening the settings builds a new list, which must show the server's
        // values again, off and on.
        main.onBackPressed();
        idle();
        main.findViewById(R.id.profile_settings_button).performClick();
        idle();
        RecyclerView reopened = main.findViewById(R.id.settings_recyclerview);
        waitFor("los interruptores", () -> switches(reopened).equals("[false, true]"));

        // Sin mapa de notificaciones las filas nuevas se crean igual.
        SettingsRecyclerViewAdapter adapter = (SettingsRecyclerViewAdapter) reopened.getAdapter();
        // A null notification map must not break creating a new row; there is no assertion, so the
        // test fails only if this throws.
        adapter.setNotifications(null);
        adapter.createViewHolder(reopened, adapter.getItemViewType(1));
    }

    /** Estado de los dos interruptores de notificaciones que se ven. */
    private static String switches(RecyclerView list) {
        List<Boolean> checked = new ArrayList<>();
        // Positions 1 and 2 must be laid out at this moment, otherwise
        // findViewHolderForAdapterPosition returns null and this line throws; with offers off it
        // returns "[false, true]".
        for (int position = 1; position <= 2; position++) {
            checked.add(((CompoundButton) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.option_switch)).isChecked());
        }
        return checked.toString();
    }

    @Test
    public void settingsWithExpiredSessionLogOut() {
        openSettings();
        CompoundButton offers = row(main, R.id.settings_recyclerview, 1).findViewById(R.id.option_switch);
        waitFor("los interruptores", offers::isChecked);
        // With the token expired, the click on the switch must clear userid (a logout) and leave
        // the server's offers value at "1", because the change was never accepted.
        expireSession();
        offers.performClick();
        waitFor("el cierre de sesión", () -> prefs().getStringValue("userid").isEmpty());
        assertEquals("1", notification("offers"));

        // The second part uses a new account and expires its session before settings opens, so the
        // settings screen itself must send the user to login and clear userid.
        View settings = startOnProfile();
        expireSession();
        settings.performClick();
        waitFor("el login", main::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals("", prefs().getStringValue("userid"));
    }

    // J33 --------------------------------------------------------------------------------------

    @Test
    public void changePasswordConfirmsAndReturnsToTheProfile() {
        openSettings();
        // Row 4 opens the password form; its row 0 takes the current password and row 1 the new
        // one.
        tapSetting(4);
        assertTrue(screen() instanceof ChangePasswordFragment);
        typeRow(R.id.change_password_recyclerview, 0, "clave123");
        typeRow(R.id.change_password_recyclerview, 1, "nueva456");
        main.findViewById(R.id.change_password_button).performClick();
        waitFor("la confirmación", () -> dialogShows("Contraseña cambiada correctamente"));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen() instanceof ProfileFragment);
        // The server record proves the change was applied, not only confirmed by the dialog.
        assertEquals("nueva456", server.stateOf(email).get("password").getAsString());
    }

    @Test
    public void changePasswordShowsEachError() {
        openSettings();
        tapSetting(4);
        View button = main.findViewById(R.id.change_password_button);
        // Pressing the button with both fields empty must give the required-fields message.
        assertTrue(dialogAfter(button).contains("Todos los campos son obligatorios"));
        // 205 (claves nuevas distintas) no puede llegar: la app manda la clave nueva en los dos campos.
        String[][] cases = {
                {"clave123", "abc", "La clave es demasiado corta"},
                {"clave123", "clave12345678901234567890", "La clave es demasiado larga"},
                {"clave123", "clave 123!", "El formato de la clave no es correcto"},
                {"otraclave9", "nueva456", "La clave actual no es correcta"}};
        // Each case is {current, new, expected message}: too short, too long, wrong format, then a
        // wrong current password.
        for (String[] c : cases) {
            typeRow(R.id.change_password_recyclerview, 0, c[0]);
            typeRow(R.id.change_password_recyclerview, 1, c[1]);
            assertTrue(c[2], dialogAfter(button).contains(c[2]));
        }
        // After every rejected case the server still holds the first password.
        assertEquals("clave123", server.stateOf(email).get("password").getAsString());
        // With valid input but an expired session the message must appear, LoginActivity must be
        // started and the token cleared.
        expireSession();
        typeRow(R.id.change_password_recyclerview, 0, "clave123");
        typeRow(R.id.change_password_recyclerview, 1, "nueva456");
        assertTrue(dialogAfter(button).contains("La sesión ha caducado"));
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals("", prefs().getStringValue("token"));
    }

    // J34 --------------------------------------------------------------------------------------

    @Test
    public void changeEmailTakesEffectFromTheLinkMailedToTheNewAddress() {
        openSettings();
        tapSetting(5);
        // The email form opens filled with the account's current address.
        EditText field = row(main, R.id.change_email_recyclerview, 0).findViewById(R.id.item_content);
        assertEquals(email, field.getText().toString());
        EditorInfo keyboard = new EditorInfo();
        field.onCreateInputConnection(keyboard);
        // The mask keeps only the class bits of the input type, so a text variation such as an
        // email field still passes as TYPE_CLASS_TEXT.
        assertEquals("el teclado recibe un campo de texto", InputType.TYPE_CLASS_TEXT, keyboard.inputType & InputType.TYPE_MASK_CLASS);
        String other = newEmail();
        field.setText(other);
        main.findViewById(R.id.change_email_button).performClick();
        TextView sent = main.findViewById(R.id.text_change_email);
        waitFor("el texto de enviado", () -> sent.getVisibility() == View.VISIBLE);
        // The last mail in the outbox is the one just sent; its first line must name the new
        // address.
        String mail = server.outbox().get(server.outbox().size() - 1);
        assertTrue(mail.startsWith("Para: " + other));

        // Hasta seguir el enlace la cuenta conserva su dirección.
        main.onBackPressed();
        idle();
        tapSetting(5);
        assertEquals(email, ((EditText) row(main, R.id.change_email_recyclerview, 0).findViewById(R.id.item_content)).getText().toString());
        assertNotNull(server.stateOf(email));
        assertNull(server.stateOf(other));

        main = start(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(mail.substring(mail.indexOf("https://")))));
        waitFor("verificado", () -> dialogShows("Tu email ha sido verificado"));
        assertNull(server.stateOf(email));
        assertTrue(server.stateOf(other).get("verified").getAsBoolean());
        closeDialogs();

        // Al volver a abrir la app el estado de la cuenta trae la dirección nueva; con ella se elimina.
        main = start(MainActivity.class);
        // After a restart, the account data stored under nick must be the new address before the
        // profile is used.
        waitFor("la dirección nueva en la sesión", () -> prefs().getStringValue("nick").equals(other));
        View settings = main.findViewById(R.id.profile_settings_button);
        waitFor("el perfil", settings::hasOnClickListeners);
        settings.performClick();
        idle();
        // Deleting from row 6 must remove the record now kept under the new address.
        tapSetting(6);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor("la bienvenida", main::isFinishing);
        assertNull(server.stateOf(other));
    }

    @Test
    public void changeEmailShowsEachError() {
        // A second account is registered so that one case hits an address already in use.
        String taken = newEmail();
        server.register(taken, "clave123");
        openSettings();
        tapSetting(5);
        View button = main.findViewById(R.id.change_email_button);
        // The form starts with the current address, so pressing without changes gives the
        // same-address message.
        assertTrue(dialogAfter(button).contains("El email es el mismo que tienes actualmente"));
        // Each case is {address typed, expected message}: empty, badly formed, already registered.
        String[][] cases = {
                {"", "Todos los campos son obligatorios"},
                {"nombre@dominio.c", "El formato del email no es correcto"},
                {taken, "Existe un usuario registrado"}};
        for (String[] c : cases) {
            typeRow(R.id.change_email_recyclerview, 0, c[0]);
            assertTrue(c[1], dialogAfter(button).contains(c[1]));
        }
        // None of the rejected cases changed the server record.
        assertNotNull(server.stateOf(email));
        expireSession();
        typeRow(R.id.change_email_recyclerview, 0, newEmail());
        assertTrue(dialogAfter(button).contains("La sesión ha caducado"));
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    /** Vuelve atrás sin dejar correr las respuestas pendientes. */
    private void back() {
        // executePendingTransactions applies the back navigation at once without idle(), so
        // replies still in flight arrive only after the form has gone.
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
    }

    @Test
    public void answersArrivingAfterLeavingTheScreenAreDropped() {
        // The reply for the taken address arrives while settings is showing; no dialog may appear
        // for it.
        String taken = newEmail();
        server.register(taken, "clave123");
        openSettings();
        tapSetting(5);
        typeRow(R.id.change_email_recyclerview, 0, taken);
        main.findViewById(R.id.change_email_button).performClick();
        back();
        letRequestsFinish();
        assertTrue(screen() instanceof SettingsFragment);
        assertEquals(List.of(), dialogTexts());

        // Con la sesión caducada, es el perfil al que se vuelve quien lleva al login.
        View settings = startOnProfile();
        expireSession();
        settings.performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        back();
        waitFor("el login", main::isFinishing);
        assertTrue(dialogShows("La sesión ha caducado"));
    }

    // J35 --------------------------------------------------------------------------------------

    @Test
    public void deleteAccountAfterConfirmationOpensWelcome() {
        openSettings();
        tapSetting(6);
        // Cancelling must leave the account on the server.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(server.stateOf(email));
        tapSetting(6);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor("la bienvenida", main::isFinishing);
        idle();
        // After confirmation WelcomeActivity is started while the settings fragment stays as the
        // last screen.
        assertEquals(WelcomeActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(screen() instanceof SettingsFragment);
        assertNull(server.stateOf(email));
        // The old credentials are tried directly against the server; the asserted code is its
        // answer for an account that no longer exists.
        assertEquals(4, api("POST", "login", "", "nick=" + email + "&password=clave123").get("result").getAsInt());
        assertEquals("", prefs().getStringValue("token"));
    }

    @Test
    public void deleteAccountWithExpiredSessionShowsError() {
        // Unlike the other flows, an expired session while deleting shows a generic error, keeps
        // the account and does not finish the activity.
        openSettings();
        expireSession();
        tapSetting(6);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor("el error", () -> dialogShows("Ha ocurrido un error"));
        assertNotNull(server.stateOf(email));
        assertFalse(main.isFinishing());
    }

    // J8 desde los ajustes ---------------------------------------------------------------------

    @Test
    public void logoutAfterConfirmationClearsTheSession() {
        openSettings();
        tapSetting(7);
        // Cancelling logout leaves the stored token equal to the one from login.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(session[1], prefs().getStringValue("token"));
        tapSetting(7);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(WelcomeActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Sin sesión nada vuelve a cargar el perfil (que acabaría en "La sesión ha caducado").
        assertTrue(screen() instanceof SettingsFragment);
        // Concatenating the two values gives "" only when both token and userid were cleared.
        assertEquals("", prefs().getStringValue("token") + prefs().getStringValue("userid"));
    }

    // J36 --------------------------------------------------------------------------------------

    @Test
    public void countryChoiceIsKeptForSearchesAndSupportRowsOpenTheirUrls() {
        openSettings();
        tapSetting(8);
        assertTrue(screen() instanceof CountriesFragment);
        // The row index is looked up by its text in the countries list, so the test does not
        // depend on where México sits.
        row(main, R.id.profesiones_recyclerview, rows(main, R.id.profesiones_recyclerview).indexOf("México")).performClick();
        idle();
        assertTrue(screen() instanceof SettingsFragment);
        // The chosen country is read back through IOUtils, the store that country-dependent
        // searches use.
        assertEquals(160, IOUtils.getDeviceCountryCode(main));
        assertEquals("México", IOUtils.getDeviceCountryName(main));
        String[] urls = {main.getString(R.string.settings_support_vote_url), main.getString(R.string.settings_support_legal_url),
                main.getString(R.string.settings_support_contact_url)};
        // Rows 10, 11 and 12 must open, in that order, the vote, legal and contact URLs as
        // ACTION_VIEW intents.
        for (int i = 0; i < 3; i++) {
            tapSetting(10 + i);
            Intent link = nextActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals(urls[i], link.getDataString());
        }
    }
}
