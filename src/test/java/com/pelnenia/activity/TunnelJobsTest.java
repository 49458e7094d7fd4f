/*
 * Drives a new account through the three curriculum steps (profile, experience, education) against
 * the test server, using real screens and their picker activities. Each step is reached by running
 * the one before: a registered session in preferences sends the launcher to the profile, a saved
 * profile returns the intent for experience, and a skipped experience returns the intent for
 * education. Form rows are reached by adapter position, so the helpers re-measure and re-lay out
 * each RecyclerView before looking a row up. Validation tests press save repeatedly and dismiss
 * each warning before fixing the next field. Results are checked in the JSON state the server
 * keeps for the email.
 */
package com.pelnenia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.SearchView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.pelnenia.AppTestBase;
import com.pelnenia.Launcher;
import com.pelnenia.R;
import com.pelnenia.manager.PreferenceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** J9-J11: los tres pasos del currículum de una cuenta nueva, con sus selectores. */
public class TunnelJobsTest extends AppTestBase {

    @Test
    public void profileStepSavesTheFormAndPhotoAndOpensExperience() throws Exception {
        String email = newEmail();
        TunnelProfileActivity screen = newUserOnProfile(email);
        fillProfile(screen);
        // Lo escrito sigue tras elegir país, provincia, localidad y fecha.
        RecyclerView form = screen.findViewById(R.id.profile_recyclerview);
        // Profile rows by position: 0 name, 1 surname, 2 country, 3 province, 4 locality, 5
        // birthdate, 6 phone.
        assertEquals("Lucía", text(form, 0));
        assertEquals("[TELÉFONO MÓVIL, 611222333]", visibleTexts(holder(form, 6).itemView).toString());
        assertEquals("Chile", text(form, 2));
        assertEquals("Viña del Mar", text(form, 4));
        // DatePicker months are zero-based: updateDate(1994, 1, 9) shows as 09/02/1994 and is
        // stored as 1994-02-09.
        assertEquals("09/02/1994", text(form, 5));

        // A real 16x16 JPEG in the cache dir gives the gallery result a readable image file to
        // return.
        File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "foto.jpg");
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES);
        screen.findViewById(R.id.photo_layout).performClick();
        idle();
        // Item 1 of the photo-source dialog must open the gallery, which the ACTION_PICK check
        // below confirms.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // The result is fed back against the request's own intent, so the screen receives it under
        // the request code it used.
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));

        screen.findViewById(R.id.save_button).performClick();
        next(TunnelExperienceActivity.class);
        JsonObject cv = server.stateOf(email).getAsJsonObject("curriculum");
        // The ids next to country, province and city names are whatever the server's data assigns
        // to the picked entries.
        assertEquals("Lucía|Pérez Soto|611222333|1994-02-09|30|Chile|302|Valparaíso|30202", String.join("|",
                str(cv, "name"), str(cv, "surname"), str(cv, "phone1"), str(cv, "birthdate"), str(cv, "idcountry"),
                str(cv, "country"), str(cv, "idprovince"), str(cv, "province"), str(cv, "cityId")));
        assertTrue(str(cv, "photopath").endsWith(".jpg"));
    }

    @Test
    public void profileStepShowsEachMissingFieldAndServerCode() {
        TunnelProfileActivity screen = newUserOnProfile(newEmail());
        RecyclerView form = screen.findViewById(R.id.profile_recyclerview);
        View save = screen.findViewById(R.id.save_button);
        // Save reports one problem at a time, so each expectation is met only after every earlier
        // field has been filled.
        expect(save, "El nombre es obligatorio");
        type(form, 0, "Lucía");
        expect(save, "Los apellidos son obligatorios");
        type(form, 1, "Pérez");
        expect(save, "La provincia es obligatoria");
        pick(screen, holder(form, 3).itemView, null, "Madrid");
        expect(save, "La localidad es obligatoria");
        // The locality picker only lists entries once the populations for the chosen province have
        // loaded.
        waitFor("localidades", () -> !screen.loadedPopulations.isEmpty());
        pick(screen, holder(form, 4).itemView, "get", "Getafe");
        expect(save, "El teléfono es obligatorio");
        type(form, 6, "12");
        expect(save, "El formato del teléfono no es válido");
        type(form, 6, "611222333");
        expect(save, "La fecha de nacimiento no es válida");
        birthdate(screen, 1994, 1, 9);
        // Whitespace-only text passes the required check and fails the format check, giving a
        // different message.
        type(form, 0, "  ");
        expect(save, "El formato del nombre no es válido");
        type(form, 0, "Lucía");
        type(form, 1, " ");
        expect(save, "El formato del apellido no es válido");
        type(form, 1, "Pérez");
        // Once the form is valid, the last press goes to the server with an expired token.
        expireSession(save);
    }

    @Test
    public void experienceStepSavesAFinishedJobAndOpensEducation() {
        String email = newEmail();
        TunnelExperienceActivity screen = start(TunnelExperienceActivity.class, profileDone(email));
        RecyclerView form = screen.findViewById(R.id.experience_recyclerview);
        type(form, 0, "Camarero");
        type(form, 1, "Bar Sol");
        endDateShown(form, 2, 4);
        // Experience rows: 0 job, 1 company, 2 "currently" switch, 3 start, 4 end.
        monthYear(form, 3, 2, 2019);
        monthYear(form, 4, 10, 2021);
        // The month picker is zero-based: value 2 shows as Mar and is stored as startMonth 3, and
        // 10 is stored as endMonth 11.
        assertEquals("Mar/2019", text(form, 3));
        screen.findViewById(R.id.save_button).performClick();
        next(TunnelEducationActivity.class);
        JsonObject job = server.stateOf(email).getAsJsonObject("curriculum").getAsJsonObject("experiences")
                .getAsJsonArray("experience").get(0).getAsJsonObject();
        // actually is 0 because endDateShown turned the switch off.
        assertEquals("Camarero|Bar Sol|3|2019|11|2021|0", String.join("|", str(job, "job"), str(job, "company"),
                str(job, "startMonth"), str(job, "startYear"), str(job, "endMonth"), str(job, "endYear"), str(job, "actually")));
    }

    @Test
    public void experienceStepShowsMissingFieldsAndServerCodes() {
        TunnelExperienceActivity screen = start(TunnelExperienceActivity.class, profileDone(newEmail()));
        RecyclerView form = screen.findViewById(R.id.experience_recyclerview);
        View save = screen.findViewById(R.id.save_button);
        expect(save, "El campo puesto es obligatorio");
        type(form, 0, "Camarero");
        expect(save, "El campo empresa es obligatorio");
        type(form, 1, " ");
        expect(save, "El campo empresa no es correcto");
        type(form, 0, " ");
        type(form, 1, "Bar Sol");
        expect(save, "El campo puesto no es correcto");
        type(form, 0, "Camarero");
        endDateShown(form, 2, 4);
        monthYear(form, 3, 5, 2020);
        // An end in 2019 before a start in 2020 is rejected.
        monthYear(form, 4, 0, 2019);
        expect(save, "El año de inicio de la experiencia tiene que ser posterior a la fecha de fin de experiencia");
        expireSession(save);
    }

    @Test
    public void educationStepSavesAndSendsTheUnverifiedUserToWait() {
        String email = newEmail();
        TunnelEducationActivity screen = start(TunnelEducationActivity.class, experienceSkipped(email));
        // Education rows: 0 level, 1 title, 2 centre, 3 switch, 4 start, 5 end.
        RecyclerView form = screen.findViewById(R.id.education_recyclerview);
        // La fila oculta de la titulación, reutilizada para el centro, se ve con su altura.
        View reused = rebound(form, 1, 2);
        assertEquals(View.VISIBLE, reused.getVisibility());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, reused.getLayoutParams().height);
        pick(screen, holder(form, 0).itemView, null, "Formación Profesional");
        assertEquals(View.VISIBLE, holder(form, 1).itemView.getVisibility());
        // Al volver a pintar las filas, el nivel elegido sigue mostrando la titulación.
        form.getAdapter().notifyDataSetChanged();
        assertEquals(View.VISIBLE, holder(form, 1).itemView.getVisibility());
        type(form, 1, "Técnico en Cocina");
        type(form, 2, "IES Sol");
        endDateShown(form, 3, 5);
        monthYear(form, 4, 8, 2015);
        monthYear(form, 5, 5, 2017);
        screen.findViewById(R.id.save_button).performClick();
        next(UnverifiedAccountWithCurriculumCompletedActivity.class);
        JsonObject cv = server.stateOf(email).getAsJsonObject("curriculum");
        JsonObject study = cv.getAsJsonObject("educations").getAsJsonArray("education").get(0).getAsJsonObject();
        assertEquals("3|Técnico en Cocina|IES Sol|2015|2017|0", String.join("|", str(study, "level"), str(study, "name"),
                str(study, "place"), str(study, "startYear"), str(study, "endYear"), str(study, "actually")));
        // Saving education marks the curriculum complete.
        assertEquals("1", str(cv, "iscomplete"));
    }

    @Test
    public void educationStepShowsMissingFieldsServerCodesAndSkipsForVerifiedUser() {
        TunnelEducationActivity screen = start(TunnelEducationActivity.class, experienceSkipped(newEmail()));
        RecyclerView form = screen.findViewById(R.id.education_recyclerview);
        View save = screen.findViewById(R.id.save_button);
        expect(save, "El nivel de estudios es obligatorio");
        pick(screen, holder(form, 0).itemView, null, "Licenciatura / Grado");
        expect(save, "La titulación es obligatoria");
        type(form, 1, " ");
        // Each message string is matched exactly as the app shows it.
        expect(save, "El centro es oblitorio");
        type(form, 2, "Universidad");
        expect(save, "La titulación no es correcta");
        type(form, 1, "Grado en Historia");
        type(form, 2, " ");
        expect(save, "El centro no es correcto");
        type(form, 2, "Universidad");
        endDateShown(form, 3, 5);
        monthYear(form, 4, 0, 2020);
        monthYear(form, 5, 0, 2018);
        expect(save, "La fecha de inicio del estudio no puede ser posterior a la fecha de fin del estudio");
        // Los niveles 6 y 7 no piden titulación: la fila se oculta y se guarda sin ella.
        pick(screen, holder(form, 0).itemView, null, "Educación Secundaria Obligatoria");
        assertEquals(View.GONE, holder(form, 1).itemView.getVisibility());
        // Even with the hidden title emptied, the next error is still the date one, so the title
        // is not validated for these levels.
        type(form, 1, "");
        expect(save, "La fecha de inicio del estudio no puede ser posterior");

        // Una cuenta ya verificada que no añade formación llega a la pantalla principal.
        new PreferenceManager(RuntimeEnvironment.getApplication()).saveStringValue("isverified", "1");
        start(TunnelEducationActivity.class).findViewById(R.id.without_education_button).performClick();
        next(MainActivity.class);
        // This uses the save button of the first education screen, which is still alive.
        expireSession(save);
    }

    @Test
    public void experienceStepWithoutStoredCurriculumShowsTheError() {
        // The user has a session but no stored curriculum, so the server cannot save and answers
        // with a generic error.
        loggedInUser(newEmail());
        TunnelExperienceActivity screen = start(TunnelExperienceActivity.class);
        RecyclerView form = screen.findViewById(R.id.experience_recyclerview);
        type(form, 0, "Camarero");
        type(form, 1, "Bar Sol");
        expect(screen.findViewById(R.id.save_button), "Ha ocurrido un error. Inténtalo más tarde.");
        // After that error the screen stays open instead of moving on.
        assertFalse(screen.isFinishing());
        expect(start(TunnelEducationActivity.class).findViewById(R.id.without_education_button), "Ha ocurrido un error");
    }

    /** Con filas fuera de la vista al guardar: ni reintentos sin fin ni la espera abierta. */
    @Test
    public void savingWithRowsOutOfViewEndsWithoutBlocking() {
        TunnelProfileActivity profile = newUserOnProfile(newEmail());
        // At 150 px tall, the later rows are never laid out, so the form cannot read their values.
        shrink(profile.findViewById(R.id.profile_recyclerview));
        profile.findViewById(R.id.save_button).performClick();
        // The screen is given two seconds to report the failure instead of retrying forever.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(dialogShows("Ha habido algún error al recoger la información del formulario"));
        closeDialogs();

        loggedInUser(newEmail());
        TunnelEducationActivity screen = start(TunnelEducationActivity.class);
        RecyclerView form = screen.findViewById(R.id.education_recyclerview);
        pick(screen, holder(form, 0).itemView, null, "Formación Profesional");
        type(form, 2, "IES Sol");
        shrink(form);
        // Scrolling 3000 px pushes the first rows off screen before saving.
        form.scrollBy(0, 3000);
        screen.findViewById(R.id.save_button).performClick();
        letRequestsFinish();
        // No progress dialog may be left showing once the requests end.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof ProgressDialog && d.isShowing());
        }
    }

    private static void shrink(RecyclerView form) {
        // The height is set in the params and also forced with an exact measure and layout, so the
        // next layout pass keeps 150 px.
        form.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
        form.measure(View.MeasureSpec.makeMeasureSpec(form.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        form.layout(form.getLeft(), form.getTop(), form.getRight(), form.getTop() + 150);
    }

    // ------------------------------------------------------------ pasos previos

    /** Cuenta nueva, sin verificar, con su sesión guardada: el arranque la lleva al paso del perfil. */
    private static TunnelProfileActivity newUserOnProfile(String email) {
        // The first element of the returned pair is used as the user id and the second as the
        // token.
        String[] session = server.register(email, "clave123");
        PreferenceManager pm = new PreferenceManager(RuntimeEnvironment.getApplication());
        pm.saveStringValue("userid", session[0]);
        pm.saveStringValue("token", session[1]);
        pm.saveStringValue("nick", email);
        // With userid, token and nick stored, the launcher treats the account as logged in.
        Activity screen = Launcher.reachedScreen();
        assertEquals(TunnelProfileActivity.class, screen.getClass());
        // Waiting for the cached countries means the country picker has data before the caller
        // uses it.
        waitFor("los países guardados", () -> !pm.getStringValue("countries").isEmpty());
        return (TunnelProfileActivity) screen;
    }

    /** Rellena el perfil: país buscado en su selector, provincia, localidad y fecha en los suyos. */
    private static void fillProfile(TunnelProfileActivity screen) {
        RecyclerView form = screen.findViewById(R.id.profile_recyclerview);
        type(form, 0, "Lucía");
        type(form, 1, "Pérez Soto");
        type(form, 6, "611222333");
        // The order matters: the province list depends on the country, and the locality list on
        // the province.
        pick(screen, holder(form, 2).itemView, "chi", "Chile");
        pick(screen, holder(form, 3).itemView, null, "Valparaíso");
        // Locality entries load asynchronously after the province is picked.
        waitFor("las localidades", () -> !screen.loadedPopulations.isEmpty());
        pick(screen, holder(form, 4).itemView, null, "Viña del Mar");
        birthdate(screen, 1994, 1, 9);
    }

    private static Intent profileDone(String email) {
        TunnelProfileActivity screen = newUserOnProfile(email);
        fillProfile(screen);
        screen.findViewById(R.id.save_button).performClick();
        // The returned intent carries whatever the profile screen put in it for the experience
        // screen to start with.
        return next(TunnelExperienceActivity.class);
    }

    private static Intent experienceSkipped(String email) {
        start(TunnelExperienceActivity.class, profileDone(email)).findViewById(R.id.without_experience_button).performClick();
        return next(TunnelEducationActivity.class);
    }

    // ------------------------------------------------------------ gestos

    private static RecyclerView.ViewHolder holder(RecyclerView form, int position) {
        // Measuring and laying out again at the current size binds any pending adapter changes,
        // such as rows shown or hidden.
        form.measure(View.MeasureSpec.makeMeasureSpec(form.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(form.getHeight(), View.MeasureSpec.EXACTLY));
        form.layout(form.getLeft(), form.getTop(), form.getRight(), form.getBottom());
        // This is null for a row that is not laid out, for example below a shrunken list, and then
        // the test fails naming the position.
        RecyclerView.ViewHolder holder = form.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("fila " + position + " sin mostrar");
        }
        return holder;
    }

    private static void type(RecyclerView form, int position, String text) {
        // Only the row's first EditText is written.
        find(holder(form, position).itemView, EditText.class, 0).setText(text);
    }

    /** El texto del campo de la fila (el último texto de la fila). */
    private static String text(RecyclerView form, int position) {
        List<String> texts = visibleTexts(holder(form, position).itemView);
        // A row's texts run label first, so the last one is the field's value (for the phone row:
        // label, then number).
        return texts.get(texts.size() - 1);
    }

    /** Apaga el interruptor de "actualmente" y comprueba que aparece la fila de la fecha de fin. */
    private static void endDateShown(RecyclerView form, int switchRow, int endRow) {
        // The end-date row must start hidden, which shows the switch begins on "currently".
        assertEquals(View.GONE, holder(form, endRow).itemView.getVisibility());
        find(holder(form, switchRow).itemView, SwitchCompat.class, 0).performClick();
        assertEquals(View.VISIBLE, holder(form, endRow).itemView.getVisibility());
    }

    /** Abre el selector que lanza la fila, busca si hace falta, toca el elemento y devuelve el resultado. */
    @SuppressWarnings("unchecked")
    private static void pick(Activity screen, View row, String search, String item) {
        row.performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        Activity picker;
        try {
            // The picker is started from the class named in the requested intent, with that
            // intent, so it gets the same extras the screen sent.
            picker = start((Class<Activity>) Class.forName(asked.intent.getComponent().getClassName()), asked.intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (search != null) {
            ((SearchView) picker.findViewById(R.id.search_layout)).setQuery(search, false);
        }
        RecyclerView list = find(picker.getWindow().getDecorView(), RecyclerView.class, 0);
        View[] found = new View[1];
        waitFor(item + " en " + picker.getClass().getSimpleName(), () -> {
            // Each poll lays the list out again so rows that arrived by filtering or async loading
            // are bound before they are scanned.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            for (int i = 0; i < list.getChildCount(); i++) {
                // If several rows contain the item, the last one wins.
                if (visibleTexts(list.getChildAt(i)).contains(item)) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        found[0].performClick();
        // Picking an item must finish the picker, and its result code and intent are then handed
        // back to the calling screen.
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    private static void birthdate(TunnelProfileActivity screen, int year, int month, int day) {
        holder(screen.findViewById(R.id.profile_recyclerview), 5).itemView.performClick();
        // The row opens a date dialog, and the most recent dialog is taken to be it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), DatePicker.class, 0).updateDate(year, month, day);
        accept(dialog);
    }

    private static void monthYear(RecyclerView form, int position, int month, int year) {
        holder(form, position).itemView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first NumberPicker holds the zero-based month and the second the year.
        find(dialog.getWindow().getDecorView(), NumberPicker.class, 0).setValue(month);
        find(dialog.getWindow().getDecorView(), NumberPicker.class, 1).setValue(year);
        accept(dialog);
    }

    private static void accept(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Letting the main looper run delivers the dialog's callback into the form before the next
        // step.
        idle();
    }

    /** Guarda, espera el aviso con el texto y lo cierra. */
    private static void expect(View save, String message) {
        save.performClick();
        waitFor("el aviso «" + message + "»", () -> dialogShows(message));
        // A snapshot of the shown dialogs is dismissed, which closes every dialog the app opened,
        // not only the warning.
        for (Dialog d : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            d.dismiss();
        }
        // Running the looper after dismissal stops stale dialogs from matching the next
        // expectation.
        idle();
    }

    /** Con el token guardado caducado, el servidor responde 3: aviso y pantalla de login. */
    private static void expireSession(View save) {
        // The stored token is made invalid first, so the next save reaches the server and gets the
        // expired-session answer.
        expireSession();
        expect(save, "La sesión ha caducado");
        next(LoginActivity.class);
        // The logout clears the stored user id to an empty string.
        assertEquals("", new PreferenceManager(RuntimeEnvironment.getApplication()).getStringValue("userid"));
    }

    /** Espera a que la app abra esa pantalla y devuelve su Intent. */
    private static Intent next(Class<? extends Activity> screen) {
        Intent[] found = new Intent[1];
        waitFor("la pantalla " + screen.getSimpleName(), () -> {
            // Each intent that doesn't match is taken and dropped, and the scan stops at the first
            // match, so later intents stay queued.
            for (Intent i = nextActivity(); i != null && found[0] == null; i = nextActivity()) {
                // Intents without a component, such as implicit ones, are skipped.
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static <T extends View> T find(View root, Class<T> type, int index) {
        List<T> all = new ArrayList<>();
        collect(root, type, all);
        // index counts matches in depth-first order, the root included, so 1 is the second match.
        if (all.size() <= index) {
            throw new AssertionError("sin " + type.getSimpleName() + " " + index);
        }
        return all.get(index);
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> all) {
        if (type.isInstance(view)) {
            all.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, all);
            }
        }
    }

    private static String str(JsonObject o, String key) {
        // Gson's get returns null for a missing key, so a missing field fails here with an
        // exception.
        return o.get(key).getAsString();
    }
}
