/*
 * Exercises the account flows end to end against the stub server: routing at start, the welcome
 * slides, registration, login, password recovery, and logout. It also covers email verification by
 * polling, by changing the address and by deep link. Tests prepare state either on the server
 * directly or by writing the stored session with session, then drive real activities and wait for
 * the screen each one opens. nextScreen consumes the started-activity intent it sees, so a later
 * assertNull(nextActivity()) proves no further screen was requested.
 */
package com.pelnenia.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.google.android.material.textfield.TextInputLayout;
import com.pelnenia.AppTestBase;
import com.pelnenia.Launcher;
import com.pelnenia.R;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.manager.RequestManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AccountJobsTest extends AppTestBase {

    /**
     * Base of the verification link the app handles; tests append ruta with the address and u with
     * the code.
     */
    private static final String LINK = "https://www.jobsite.example/candidato/confirmar-email/confirmacionEmail.phtml";

    private static PreferenceManager prefs() {
        return new PreferenceManager(RuntimeEnvironment.getApplication());
    }

    /** Guarda una sesión como la que dejan el login y el registro. */
    private static String[] session(String[] s, String email, String verified) {
        // Writes user id, token, nick and verified flag as the stored session. The flag is stored
        // exactly as given, so a test can store one that disagrees with the server. Returns s so
        // the call can wrap a server call.
        prefs().saveStringValue("userid", s[0]);
        prefs().saveStringValue("token", s[1]);
        prefs().saveStringValue("nick", email);
        prefs().saveStringValue("isverified", verified);
        return s;
    }

    /** Una llamada de la cuenta al servidor desde fuera de esta pantalla. */
    private static void post(String[] s, String path, String form) {
        // Sends the request straight to the stub server with the account's token, outside any
        // activity, under users/<id>/.
        api("POST", "users/" + s[0] + "/" + path, s[1], form);
    }

    /**
     * Confirms the address with the code the server generated for it, as following the mailed link
     * would.
     */
    private static void verify(String[] s, String email) {
        post(s, "verifyemail", "email=" + URLEncoder.encode(email, UTF_8) + "&codcr=" + server.verificationCode(email));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * TextInputLayout gives null when no error is set; mapping that to an empty string lets tests
     * assert that an error was cleared.
     */
    private static String error(Activity a, int input) {
        CharSequence e = ((TextInputLayout) a.findViewById(input)).getError();
        return e == null ? "" : e.toString();
    }

    /** Pulsa y espera la pantalla que la app abre. */
    private static Class<?> screenAfter(View button) {
        button.performClick();
        return nextScreen();
    }

    private static Class<?> nextScreen() {
        // A one-slot array is used because the lambda can only write into an effectively final
        // holder.
        Intent[] next = new Intent[1];
        // nextActivity pops the started intent, so the same screen is never reported twice.
        waitFor("otra pantalla", () -> (next[0] = nextActivity()) != null);
        try {
            return Class.forName(next[0].getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    // J1 ---------------------------------------------------------------------------------------

    @Test
    public void startRoutesEachSessionToItsScreen() {
        loggedInUser(newEmail());
        // A verified account with a complete curriculum goes straight to the main screen.
        assertEquals(MainActivity.class, Launcher.reachedScreen().getClass());

        String email = newEmail();
        // Registered, but with no curriculum and no verified flag: start sends it to the first
        // profile step.
        String[] s = session(server.register(email, "clave123"), email, "");
        assertEquals(TunnelProfileActivity.class, Launcher.reachedScreen().getClass());

        post(s, "curriculums", "name=Luis&surname=Pardo&countryid=100&stateid=28&cityid=2801&phonenumber=600111222&birthdate=1991-02-03");
        // Each curriculum step completed through the server moves the start route one tunnel
        // screen further.
        assertEquals(TunnelExperienceActivity.class, Launcher.reachedScreen().getClass());

        String cv = "curriculums/" + server.stateOf(email).getAsJsonObject("curriculum").get("curriculumId").getAsString();
        post(s, cv + "/experience/update", "");
        assertEquals(TunnelEducationActivity.class, Launcher.reachedScreen().getClass());

        post(s, cv + "/education/update", "");
        session(s, email, "1");
        // The stored flag says verified but the server does not. Start goes by the server, routes
        // to the unverified screen and rewrites the flag to 0.
        assertEquals(UnverifiedAccountActivity.class, Launcher.reachedScreen().getClass());
        assertEquals("0", prefs().getStringValue("isverified"));
    }

    @Test
    public void startWithExpiredSessionOpensLoginOnce() {
        String email = newEmail();
        // Same user id, but with a token the server rejects.
        session(new String[]{loggedInUser(email)[0], "caducado"}, email, "1");
        List<String> asked = new ArrayList<>();
        // Records every URL queued on the shared request queue while starting. The listener is
        // removed afterwards because the queue outlives the test.
        RequestQueue.RequestEventListener listener = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) asked.add(request.getUrl());
        };
        RequestManager.getInstance().getRequestQueue().addRequestEventListener(listener);
        assertEquals(LoginActivity.class, Launcher.reachedScreen().getClass());
        RequestManager.getInstance().getRequestQueue().removeRequestEventListener(listener);
        // The expired answer clears the token, and start must reach login without ever asking for
        // curriculum data.
        assertEquals("", prefs().getStringValue("token"));
        assertFalse(asked.toString(), asked.toString().contains("curriculums"));
    }

    // J2 ---------------------------------------------------------------------------------------

    @Test
    public void welcomeShowsThreeSlidesAndLeadsToRegisterAndLogin() {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        ViewPager pager = welcome.findViewById(R.id.view_pager);
        LinearLayout dots = welcome.findViewById(R.id.layoutDots);
        // The pager and the dot row must both hold the same three entries.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        pager.setCurrentItem(2);
        idle();
        // Moving to the last page colours its dot with the third entry of array_dot_active.
        int active = welcome.getResources().getIntArray(R.array.array_dot_active)[2];
        assertEquals(active, ((TextView) dots.getChildAt(2)).getCurrentTextColor());
        assertEquals(RegisterActivity.class, screenAfter(welcome.findViewById(R.id.btn_register)));
        // Register replaces the welcome screen, so a fresh instance is started to test the login
        // button.
        assertTrue(welcome.isFinishing());
        assertEquals(LoginActivity.class, screenAfter(start(WelcomeActivity.class).findViewById(R.id.btn_login)));
    }

    // J3 ---------------------------------------------------------------------------------------

    @Test
    public void registerStoresSessionAndOpensProfileStep() {
        String email = newEmail();
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.register_email_edittext, email);
        type(register, R.id.register_password_edittext, "clave123");
        // Registration opens the profile step directly, with the account created and its session
        // stored.
        assertEquals(TunnelProfileActivity.class, screenAfter(register.findViewById(R.id.register_btn)));
        assertNotNull(server.stateOf(email));
        assertEquals(email, prefs().getStringValue("nick"));
        assertFalse(prefs().getStringValue("token").isEmpty());
        // The newest outgoing mail carries the code the server holds for this address.
        assertTrue(server.outbox().get(server.outbox().size() - 1).contains(server.verificationCode(email)));
    }

    @Test
    public void registerShowsFieldErrorsAndServerCodes() {
        String taken = newEmail();
        server.register(taken, "clave123");
        RegisterActivity register = start(RegisterActivity.class);
        View button = register.findViewById(R.id.register_btn);
        button.performClick();
        // Empty fields are flagged under each field right after the click, with no wait.
        assertEquals("El email es obligatorio", error(register, R.id.input_register_email));
        assertEquals("La contraseña es obligatoria", error(register, R.id.input_register_password));
        type(register, R.id.register_email_edittext, "sin-arroba");
        type(register, R.id.register_password_edittext, "clave123");
        button.performClick();
        // A valid password clears its earlier error, while the malformed email keeps one.
        assertEquals("", error(register, R.id.input_register_password));
        assertEquals("El formato del email no es correcto", error(register, R.id.input_register_email));
        // These refusals show up in a dialog rather than under a field. Each row is address,
        // password and expected text. Fresh addresses in the first three rows leave the password
        // as the only fault.
        String[][] cases = {
                {newEmail(), "abc", "La clave es demasiado corta"},
                {newEmail(), "clave12345678901234567890", "La clave es demasiado larga"},
                {newEmail(), "clave 123!", "El formato de la clave no es correcto, sólo caracteres alfanuméricos"},
                {"nombre@dominio.c", "clave123", "El formato del email no es correcto"},
                {taken, "clave123", "Existe un usuario registrado"}};
        for (String[] c : cases) {
            type(register, R.id.register_email_edittext, c[0]);
            type(register, R.id.register_password_edittext, c[1]);
            assertTrue(c[2], dialogAfter(button).contains(c[2]));
        }
        // None of the failed attempts may open another screen.
        assertNull(nextActivity());
    }

    // J4 ---------------------------------------------------------------------------------------

    @Test
    public void loginRoutesLikeStart() {
        String email = newEmail();
        server.createVerifiedUserWithCurriculum(email, "clave123");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_email_edittext, email);
        type(login, R.id.login_password_edittext, "clave123");
        assertEquals(MainActivity.class, screenAfter(login.findViewById(R.id.login_btn)));
        // Login stores the server's verified flag, which is 1 for this account.
        assertEquals("1", prefs().getStringValue("isverified"));
        String fresh = newEmail();
        server.register(fresh, "clave123");
        login = start(LoginActivity.class);
        type(login, R.id.login_email_edittext, fresh);
        type(login, R.id.login_password_edittext, "clave123");
        // A new account without a curriculum is routed to the profile step, just as at start.
        assertEquals(TunnelProfileActivity.class, screenAfter(login.findViewById(R.id.login_btn)));
        assertEquals(fresh, prefs().getStringValue("nick"));
    }

    @Test
    public void loginRejectsEmptyMalformedAndWrongCredentials() {
        String email = newEmail();
        server.register(email, "clave123");
        LoginActivity login = start(LoginActivity.class);
        View button = login.findViewById(R.id.login_btn);
        button.performClick();
        assertEquals("El email es obligatorio", error(login, R.id.input_login_email));
        assertEquals("La contraseña es obligatoria", error(login, R.id.input_login_password));
        type(login, R.id.login_email_edittext, "sin-arroba");
        type(login, R.id.login_password_edittext, "clave123");
        button.performClick();
        assertEquals("El formato del email no es correcto", error(login, R.id.input_login_email));
        type(login, R.id.login_email_edittext, email);
        type(login, R.id.login_password_edittext, "otraclave1");
        button.performClick();
        // Wrong credentials are only known once the server answers, so the test waits for the
        // error to appear under the email field.
        waitFor("credenciales", () -> error(login, R.id.input_login_email).equals("El Usuario o la contraseña no son válidos"));
        // On failure no token is stored and no screen opens.
        assertEquals("", prefs().getStringValue("token"));
        assertNull(nextActivity());
    }

    // J5 ---------------------------------------------------------------------------------------

    @Test
    public void forgotPasswordMailsTheUserAndHidesTheButton() {
        String email = newEmail();
        server.register(email, "clave123");
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class);
        type(forgot, R.id.forgot_password_email_edittext, email);
        View button = forgot.findViewById(R.id.forgot_password_btn);
        button.performClick();
        View sent = forgot.findViewById(R.id.forgot_password_email_sent_text);
        // Success swaps the button for the sent text once the reply arrives.
        waitFor("el texto de enviado", () -> sent.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, button.getVisibility());
        String mail = server.outbox().get(server.outbox().size() - 1);
        // The stub outbox starts each mail with its recipient, so the mail must be addressed to
        // this user and must be the recovery one.
        assertTrue(mail.startsWith("Para: " + email) && mail.contains("Recupera tu contraseña"));
    }

    @Test
    public void forgotPasswordChecksTheAddress() {
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class);
        View button = forgot.findViewById(R.id.forgot_password_btn);
        button.performClick();
        assertEquals("El email es obligatorio", error(forgot, R.id.input_forgot_password_email));
        type(forgot, R.id.forgot_password_email_edittext, "sin-arroba");
        button.performClick();
        assertEquals("El formato del email no es correcto", error(forgot, R.id.input_forgot_password_email));
        type(forgot, R.id.forgot_password_email_edittext, newEmail());
        button.performClick();
        // An address that was never registered is refused by the server, and the button stays
        // available for another try.
        waitFor("usuario desconocido", () -> error(forgot, R.id.input_forgot_password_email).equals("El Usuario no es correcto"));
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    // J6 ---------------------------------------------------------------------------------------

    @Test
    public void unverifiedScreensPollUntilVerified() {
        String email = newEmail();
        String[] s = session(server.register(email, "clave123"), email, "");
        ActivityController<UnverifiedAccountActivity> first = Robolectric.buildActivity(UnverifiedAccountActivity.class).setup();
        assertTrue(visibleTexts(first.get().getWindow().getDecorView()).toString().contains("Tu cuenta está pendiente de verificar"));
        // Advancing the clock 5 simulated seconds lets the screen's timed check run. The server
        // still answers unverified, so the flag becomes 0 and no screen opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor("la primera consulta", () -> prefs().getStringValue("isverified").equals("0"));
        assertNull(nextActivity());
        first.pause();
        verify(s, email);
        // Once the account is verified, each of the four waiting screens, built fresh, must open
        // the main screen after the clock advances 5 seconds and then finish itself.
        for (Class<? extends Activity> screen : Arrays.asList(UnverifiedAccountActivity.class,
                UnverifiedAccountWithCurriculumCompletedActivity.class, VerifyAccountChangeEmailActivity.class,
                VerifyAccountEmailSentActivity.class)) {
            ActivityController<? extends Activity> polling = Robolectric.buildActivity(screen).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(screen.getSimpleName(), MainActivity.class, nextScreen());
            assertTrue(screen.getSimpleName(), polling.get().isFinishing());
            polling.pause();
        }
    }

    @Test
    public void changeEmailScreenResendsOrChangesTheAddress() {
        String email = newEmail(), other = newEmail();
        String[] s = session(server.register(email, "clave123"), email, "0");
        VerifyAccountChangeEmailActivity screen = start(VerifyAccountChangeEmailActivity.class);
        // The mail count lets the resend to the same address be checked as exactly one new mail.
        int mails = server.outbox().size();
        type(screen, R.id.email, email);
        assertEquals(VerifyAccountEmailSentActivity.class, screenAfter(screen.findViewById(R.id.change_email_btn)));
        assertEquals(mails + 1, server.outbox().size());
        screen = start(VerifyAccountChangeEmailActivity.class);
        type(screen, R.id.email, other);
        assertEquals(VerifyAccountEmailSentActivity.class, screenAfter(screen.findViewById(R.id.change_email_btn)));
        // La cuenta conserva su dirección hasta que se sigue el enlace enviado a la nueva.
        assertNull(server.stateOf(other));
        String mail = server.outbox().get(server.outbox().size() - 1);
        assertTrue(mail.contains("ruta=" + URLEncoder.encode(other, UTF_8)));
        // The code is whatever follows &u= in the mailed link, and the 3 skips those characters.
        // Posting it with the new address moves the account: the old address disappears and the
        // new one is verified.
        post(s, "verifyemail", "email=" + URLEncoder.encode(other, UTF_8) + "&codcr=" + mail.substring(mail.indexOf("&u=") + 3));
        assertNull(server.stateOf(email));
        assertTrue(server.stateOf(other).get("verified").getAsBoolean());
        // The resend button on the sent screen leads back to the change-email screen.
        assertEquals(VerifyAccountChangeEmailActivity.class,
                screenAfter(start(VerifyAccountEmailSentActivity.class).findViewById(R.id.resend_email_btn)));
    }

    @Test
    public void changeEmailScreenRejectsEmptyBadTakenAndExpiredSession() {
        String email = newEmail(), taken = newEmail();
        server.register(taken, "clave123");
        String[] s = session(server.register(email, "clave123"), email, "0");
        VerifyAccountChangeEmailActivity screen = start(VerifyAccountChangeEmailActivity.class);
        View button = screen.findViewById(R.id.change_email_btn);
        // Each refusal appears as a dialog, which dialogAfter closes before the next case.
        assertTrue(dialogAfter(button).contains("El email es obligatorio"));
        type(screen, R.id.email, "nombre@dominio.c");
        assertTrue(dialogAfter(button).contains("El formato del email no es correcto"));
        type(screen, R.id.email, taken);
        assertTrue(dialogAfter(button).contains("Existe un usuario registrado"));
        assertNull(nextActivity());
        // Same user id with a rejected token, so the next change is answered as an expired
        // session.
        session(new String[]{s[0], "caducado"}, email, "0");
        type(screen, R.id.email, newEmail());
        assertTrue(dialogAfter(button).contains("La sesión ha caducado"));
        assertEquals(LoginActivity.class, nextScreen());
        // Expiry clears the stored session and opens login, but the account stays on the server.
        assertEquals("", prefs().getStringValue("userid"));
        assertNotNull(server.stateOf(email));
    }

    // J7 ---------------------------------------------------------------------------------------

    @Test
    public void verifyLinkVerifiesTheAccount() {
        String email = newEmail();
        session(server.register(email, "clave123"), email, "0");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + "?ruta=" + email + "&u=" + server.verificationCode(email)));
        // The manifest itself must route the link to MainActivity; the test does not rely only on
        // starting it directly.
        assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        MainActivity main = start(MainActivity.class, link);
        waitFor("verificado", () -> dialogShows("Tu email ha sido verificado"));
        // Verification happens in place: main stays open and no screen opens. Both the stored flag
        // and the server record turn verified.
        assertFalse(main.isFinishing());
        assertNull(nextActivity());
        assertEquals("1", prefs().getStringValue("isverified"));
        assertTrue(server.stateOf(email).get("verified").getAsBoolean());
    }

    @Test
    public void verifyLinkWithWrongCodeOrWithoutSession() {
        String email = newEmail();
        session(server.register(email, "clave123"), email, "0");
        // A code the server never issued.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + "?ruta=" + email + "&u=otro"));
        start(MainActivity.class, link);
        waitFor("el error", () -> dialogShows("Error al verificar el email"));
        assertFalse(server.stateOf(email).get("verified").getAsBoolean());
        assertEquals("0", prefs().getStringValue("isverified"));
        // With no token, the same link makes main finish and hand over to login.
        prefs().saveStringValue("token", "");
        assertTrue(start(MainActivity.class, link).isFinishing());
        assertEquals(LoginActivity.class, nextScreen());
    }

    @Test
    public void offerLinkWithoutNetworkClosesTheWait() {
        loggedInUser(newEmail());
        // The offer link is opened with the connection refused, and offline lets every request
        // fail before the check.
        offline(() -> start(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.jobsite.example/ofertas/1002/titulo"))));
        // A failed request must not leave a loading dialog on screen.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof ProgressDialog && d.isShowing());
        }
    }

    // J8 ---------------------------------------------------------------------------------------

    @Test
    public void logoutFromTheUnverifiedScreensClearsTheSession() {
        for (Class<? extends Activity> screen : Arrays.asList(UnverifiedAccountActivity.class,
                UnverifiedAccountWithCurriculumCompletedActivity.class, VerifyAccountChangeEmailActivity.class,
                VerifyAccountEmailSentActivity.class)) {
            String email = newEmail();
            session(server.register(email, "clave123"), email, "0");
            assertEquals(LoginActivity.class, screenAfter(start(screen).findViewById(R.id.logout_btn)));
            // The three values joined are empty only if token, user id and nick were each cleared.
            assertEquals("", prefs().getStringValue("token") + prefs().getStringValue("userid") + prefs().getStringValue("nick"));
        }
    }
}
