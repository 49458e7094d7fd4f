/*
 * Drives the main screen and the profile and CV editing screens under Robolectric, then checks
 * both what the screen shows and what the test server stored for the user. Most tests start with
 * openProfile, which fills the shared email, controller and main fields that every non-static
 * helper reads, so it must run before them. Helpers find list rows by their visible text, open a
 * form, set fields or pick dialog values, save, and wait for the profile screen to come back.
 * Results are read back from the server's JSON state for the same email through cv, stored and
 * storedItem.
 */
package com.pelnenia.fragment.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelnenia.AppTestBase;
import com.pelnenia.R;
import com.pelnenia.activity.EditProfileActivity;
import com.pelnenia.activity.LoginActivity;
import com.pelnenia.activity.MainActivity;
import com.pelnenia.activity.SplashActivity;
import com.pelnenia.adapter.EditProfileRecyclerViewAdapter;
import com.pelnenia.fragment.alerts.CreateAlertFragment;
import com.pelnenia.fragment.candidaturas.CandidaturesFragment;
import com.pelnenia.fragment.search.SearchFragment;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.Curriculum;
import com.pelnenia.repository.SearchJobOffersRepository;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J12-J17: la pantalla principal y el currículum de un usuario verificado con el CV completo. */
@Config(qualifiers = "h1200dp") // pantalla alta: todas las filas del CV a la vista sin desplazar
public class ProfileJobsTest extends AppTestBase {

    /**
     * Fresh address per test, so the server state read by cv() belongs only to the user this test
     * logged in.
     */
    private String email;
    /**
     * Kept so tests can pause and resume the activity, which makes the profile ask for the
     * curriculum again.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Reassigned when a test starts a new MainActivity, so the view helpers always read the newest
     * screen.
     */
    private MainActivity main;

    /** Abre MainActivity como tras el arranque y espera al perfil cargado. */
    private void openProfile() {
        email = newEmail();
        loggedInUser(email);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Only after the fixture's full name is shown is the curriculum loaded, so CV rows and
        // fields can be read safely after this returns.
        waitFor("el perfil", () -> text(R.id.profile_name).equals("Ana García López"));
    }

    private Fragment screen() {
        // The fragment in frame_layout is the current screen; tests compare its class to know
        // which tab or form is open.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    private String text(int id) {
        // Throws ClassCastException if the id is not a TextView, which makes a wrong id fail
        // loudly.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        // Idling after the click lets posted work, such as fragment transactions, run before the
        // next assertion.
        idle();
    }

    /**
     * No idle here, because setText applies at once and nothing has to run before the form reads
     * it.
     */
    private void type(int id, String value) {
        ((EditText) main.findViewById(id)).setText(value);
    }

    /** La fila de la lista que muestra ese texto. */
    private static View row(RecyclerView list, String text) {
        // Only attached children are searched, so a row scrolled off screen is never found; the
        // tall-screen config on the class keeps every CV row attached.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The message lists every visible text so a failing lookup shows what the list did
        // contain.
        throw new AssertionError("Sin fila «" + text + "» en " + visibleTexts(list));
    }

    private RecyclerView cvList() {
        return main.findViewById(R.id.profile_curriculum_recyclerview);
    }

    /** Toca una fila del currículum y espera el formulario que abre. */
    private void openRow(String text, Class<? extends Fragment> form) {
        waitFor("la fila " + text, () -> visibleTexts(cvList()).contains(text));
        row(cvList(), text).performClick();
        waitFor("el formulario", () -> form.isInstance(screen()));
    }

    /** Pulsa guardar (o volver) y espera el perfil recargado, sin nada en la pila. */
    private void saveAndReturn(int button) {
        tap(button);
        // All three conditions are needed: the right fragment, an empty back stack so the form was
        // popped rather than stacked, and no dialog left open from a validation error.
        waitFor("la vuelta al perfil", () -> screen() instanceof ProfileFragment
                && main.getSupportFragmentManager().getBackStackEntryCount() == 0
                && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Pulsa y espera el diálogo con ese texto; luego lo cierra. */
    private void tapAndExpect(int button, String message) {
        // Looks the button up in main, so it only works for views of the main activity; forms in
        // other activities call expect directly.
        expect(main.findViewById(button), message);
    }

    private static void expect(View button, String message) {
        // The message is awaited before dismissing, because the dialog may appear only after a
        // server reply.
        button.performClick();
        waitFor(message, () -> dialogShows(message));
        // Dismissing leaves no dialog showing, which later saveAndReturn calls require.
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** Elige en el diálogo de fecha abierto: un valor por selector, en orden, y Aceptar. */
    private static void pick(int... values) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Number pickers are collected depth-first in layout order, so values[i] goes to the i-th
        // picker; judging by the saved results, the month picker is zero-based, e.g. pick(2, 2015)
        // is stored as month 3, year 2015.
        List<NumberPicker> pickers = views(dialog.getWindow().getDecorView(), NumberPicker.class, new ArrayList<>());
        for (int i = 0; i < values.length; i++) {
            pickers.get(i).setValue(values[i]);
        }
        // The positive button is what confirms the choice; setting the pickers alone does not.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
        // A match is taken without looking inside it, so pickers nested within another picker are
        // not collected.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    private static void confirm(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idle lets the click's handler, such as a delete request or finish, run before the test
        // goes on.
        idle();
    }

    private JsonObject cv() {
        // Reads the server's stored state for this test's user, not what the app has cached.
        return server.stateOf(email).getAsJsonObject("curriculum");
    }

    private JsonArray stored(String section, String items) {
        return cv().getAsJsonObject(section).getAsJsonArray(items);
    }

    /**
     * Returns the first stored item whose key equals value, or null when none does, which j17 uses
     * to prove a deletion.
     */
    private JsonObject storedItem(String section, String items, String key, String value) {
        // stored() is fetched again on each pass, so the loop always reads the server's current
        // array.
        for (int i = 0; i < stored(section, items).size(); i++) {
            JsonObject item = stored(section, items).get(i).getAsJsonObject();
            if (item.get(key).getAsString().equals(value)) {
                return item;
            }
        }
        return null;
    }

    private static void expectLogin() {
        waitFor("el login", () -> {
            // nextActivity can still be null before the app has started anything, so the null
            // check keeps the wait from failing early.
            Intent next = nextActivity();
            return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
        });
    }

    // ---------------------------------------------------------------- J12

    @Test
    public void j12MainShellTabsBadgesAppBarAndExit() {
        // This test logs in without openProfile because it must apply to an offer before
        // MainActivity starts.
        email = newEmail();
        loggedInUser(email);
        // A one-element array lets the callback lambda set a flag that the test can then read.
        boolean[] applied = {false};
        // Applies to offer 1001 with the user's own curriculum id, so the candidatures badge
        // should read 1 once the main screen loads.
        SearchJobOffersRepository.getInstance(RuntimeEnvironment.getApplication())
                .applyJobOffer(r -> applied[0] = true, e -> { }, "1001",
                        server.stateOf(email).getAsJsonObject("curriculum").get("curriculumId").getAsString());
        waitFor("la inscripción", () -> applied[0]);
        main = start(MainActivity.class);
        // The badge is filled after a request, so it is awaited; the alerts badge has no alerts
        // and must stay empty.
        waitFor("el badge", () -> text(R.id.candidaturasBadge).equals("1"));
        assertEquals("", text(R.id.alertasBadge));
        assertTrue(screen() instanceof ProfileFragment);
        // The profile tab's label colour is the primary blue while that tab is selected.
        assertEquals(main.getColor(R.color.colorPrimaryBlue), ((TextView) main.findViewById(R.id.textView4)).getCurrentTextColor());

        tap(R.id.buscarLayout);
        assertTrue(screen() instanceof SearchFragment);
        assertEquals("Buscar ofertas de empleo", text(R.id.toolbar_title));
        assertEquals(View.GONE, main.findViewById(R.id.toolbar_back).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar_option_right_1).getVisibility());
        tap(R.id.candidaturasLayout);
        assertTrue(screen() instanceof CandidaturesFragment);
        assertEquals("Mis candidaturas", text(R.id.toolbar_title));
        tap(R.id.alertasLayout);
        waitFor("crear alerta", () -> screen() instanceof CreateAlertFragment);
        assertEquals("Crear alerta", text(R.id.toolbar_title));
        tap(R.id.perfilLayout);
        waitFor("el perfil", () -> text(R.id.profile_name).equals("Ana García López"));

        // Una pantalla encima: la barra de abajo se oculta, la de arriba vuelve atrás.
        tap(R.id.profile_settings_button);
        assertTrue(screen() instanceof SettingsFragment);
        assertEquals("Ajustes", text(R.id.toolbar_title));
        assertEquals(View.GONE, main.findViewById(R.id.bottomBar).getVisibility());
        tap(R.id.toolbar_back);
        assertTrue(screen() instanceof ProfileFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottomBar).getVisibility());

        // The first back press asks whether to leave; the negative answer must keep the activity
        // alive.
        main.onBackPressed();
        idle();
        assertTrue(dialogShows("¿Estás seguro de querer salir de la aplicación?"));
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        // A second back press shows the dialog again, and only the positive answer finishes the
        // activity.
        main.onBackPressed();
        idle();
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    // ---------------------------------------------------------------- J13

    private Drawable photo() {
        // Reads the drawable of the profile image so tests can tell the default avatar from a
        // downloaded bitmap.
        return ((ImageView) main.findViewById(R.id.profile_image)).getDrawable();
    }

    /** Elige cámara (0) o galería (1) en la hoja de opciones abierta y devuelve lo que pide la app. */
    private ShadowActivity.IntentForResult choosePhotoSource(int option) {
        // The photo-source sheet is a list dialog; clicking its item stands in for the user's
        // choice.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(option);
        idle();
        // The app opens the camera or gallery for a result, so the request is read from the shadow
        // and answered later with receiveResult.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private static File jpeg(int width) throws Exception {
        File file = File.createTempFile("foto", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only the width varies between calls, so each photo can be told apart by width after
            // a round trip through the server.
            Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void j13CurriculumViewAndPhotoChange() throws Exception {
        openProfile();
        assertEquals("Madrid (España)", text(R.id.profile_location));
        assertEquals("600123456", text(R.id.profile_phone));
        assertEquals("14/05/1990", text(R.id.profile_birthdate));
        List<String> rows = visibleTexts(cvList());
        for (String shown : new String[]{"Dependienta", "Tiendas Alba", "2018 - Actualmente", "Técnico en Comercio",
                "IES Gran Capitán", "2012 - 2014", "Atención al cliente"}) {
            assertTrue(shown + " en " + rows, rows.contains(shown));
        }
        // Before any upload the image comes from the avatar resource.
        assertEquals(R.drawable.avatar, shadowOf(photo()).getCreatedFromResId());

        // En Android 35 la app pide lo que ese sistema concede; concedido, se abre la hoja de opciones.
        tap(R.id.profile_image);
        // The permissions the tap asked for are checked, then granted and fed back by hand,
        // because nothing under Robolectric answers the request.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(List.of(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_MEDIA_IMAGES),
                Arrays.asList(asked.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        // Cámara: la foto va al elemento de MediaStore que la app crea; el resultado no trae datos.
        ShadowActivity.IntentForResult camera = choosePhotoSource(0);
        // The camera writes to the URI the app passed in EXTRA_OUTPUT, so the test must serve that
        // URI itself.
        Uri taken = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The cursor maps the camera URI to a real 20-pixel-wide JPEG through the DATA column,
        // which is where the app finds the file.
        RoboCursor media = new RoboCursor();
        media.setColumnNames(List.of(MediaStore.Images.Media.DATA));
        media.setResults(new Object[][]{{jpeg(20).getPath()}});
        shadowOf(main.getContentResolver()).setCursor(taken, media);
        // The result carries no data intent, like a real camera writing to EXTRA_OUTPUT.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Success is seen on the server: photopath stops being empty once the camera upload is
        // stored.
        waitFor("la foto de la cámara en el servidor", () -> !cv().get("photopath").getAsString().isEmpty());
        // Kept so the gallery upload can be proven by photopath changing away from it.
        String first = cv().get("photopath").getAsString();

        tap(R.id.profile_image);
        ShadowActivity.IntentForResult gallery = choosePhotoSource(1);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(40))));
        // Waits for photopath to differ from the camera upload's value, proving the gallery file
        // replaced it.
        waitFor("la foto de la galería en el servidor", () -> !cv().get("photopath").getAsString().equals(first));

        // Al volver a cargar el perfil la foto se descarga de photopath.
        main = start(MainActivity.class);
        // Width 40 is the gallery JPEG, not the camera one at 20, so this proves the newest upload
        // was downloaded onto a freshly started screen.
        waitFor("la foto descargada", () -> photo() instanceof BitmapDrawable
                && ((BitmapDrawable) photo()).getBitmap().getWidth() == 40);

        // La respuesta de una foto que llega cuando ya se ha cambiado de pestaña no hace nada.
        tap(R.id.profile_image);
        gallery = choosePhotoSource(1);
        // A 50-pixel photo is returned just before the tab switch; the test passes as long as the
        // late answer causes no crash.
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(50))));
        leaveProfile();
        letRequestsFinish();
    }

    /** Cambia a la pestaña de búsqueda sin dejar correr las respuestas pendientes. */
    private void leaveProfile() {
        // Clicking without idling leaves the pending server responses queued until after the
        // switch.
        main.findViewById(R.id.buscarLayout).performClick();
        // Runs only the fragment transaction, so the profile is replaced before any queued
        // response arrives.
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(screen() instanceof SearchFragment);
    }

    // ---------------------------------------------------------------- J14

    /** Abre el selector que la pantalla ha pedido, toca la opción y le devuelve el resultado. */
    @SuppressWarnings("unchecked")
    private static Activity choose(Activity from, String option) throws Exception {
        // The screen launched the picker for a result, so the launch intent is read from the
        // shadow.
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        // The picker is started from the same intent, so it sees the extras the screen sent.
        Activity picker = start((Class<Activity>) Class.forName(asked.intent.getComponent().getClassName()), asked.intent);
        View view = findText(picker.getWindow().getDecorView(), option);
        // The matched text view may not be clickable; the walk climbs to the first parent with a
        // click listener, usually the row itself.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        waitFor("la elección " + option, picker::isFinishing);
        // The picker's result code and intent are passed back to the caller, as the system would
        // on return.
        shadowOf(from).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        // Returned so the caller can inspect the picker's list after the choice.
        return picker;
    }

    private static View findText(View view, String text) {
        // Exact, whole-text match; the first match in depth-first order wins, and null means no
        // view shows that text.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private EditProfileActivity openEditProfile(String town) {
        tap(R.id.edit_profile_layout);
        // The edit screen is started from the intent the profile launched, so it gets the same
        // extras.
        EditProfileActivity edit = start(EditProfileActivity.class, nextActivity());
        // The stored town shown in the LOCALIDAD row means the form has loaded the saved profile.
        waitFor("la localidad guardada", () -> visibleTexts(row(form(edit), "LOCALIDAD")).contains(town));
        return edit;
    }

    private static RecyclerView form(EditProfileActivity edit) {
        return edit.findViewById(R.id.profile_recyclerview);
    }

    private static EditText field(EditProfileActivity edit, int row) {
        // Reads the editable text of the row at that adapter position; position 0 is the name and
        // 6 the phone, going by how the tests use them.
        return ((EditProfileRecyclerViewAdapter.EditableViewHolder) form(edit).findViewHolderForAdapterPosition(row)).contentText;
    }

    @Test
    public void j14EditProfileWithPickersSavesAndReturnsTwice() throws Exception {
        openProfile();
        // The splash stores the countries list in preferences, which the province picker needs.
        start(SplashActivity.class); // deja en caché los países, como al arrancar
        PreferenceManager prefs = new PreferenceManager(RuntimeEnvironment.getApplication());
        waitFor("los países", () -> !prefs.getStringValue("countries").isEmpty());
        // Each entry is name, province, town and the city id the server should store for that
        // town.
        String[][] edits = {{"Lucía", "Sevilla", "Dos Hermanas", "4102"}, {"Marta", "Málaga", "Marbella", "2902"}};
        String town = "Madrid";
        for (String[] e : edits) {
            EditProfileActivity edit = openEditProfile(town);
            // The town chosen now is the one the next pass expects to see when the form is
            // reopened.
            town = e[2];
            field(edit, 0).setText(e[0]);
            row(form(edit), "PROVINCIA").performClick();
            choose(edit, e[1]);
            // The name typed before picking must survive the trip to the picker and back.
            assertEquals(e[0], field(edit, 0).getText().toString());
            // Las localidades de la provincia nueva llegan y la elegida antes se quita.
            waitFor("las localidades nuevas", () -> visibleTexts(row(form(edit), "LOCALIDAD")).size() == 1);
            row(form(edit), "LOCALIDAD").performClick();
            // The town list in the picker must be grouped under letter headings.
            assertLetterHeadings(rows(choose(edit, e[2]), R.id.populations_recyclerview));
            assertEquals(e[0], field(edit, 0).getText().toString());
            edit.findViewById(R.id.save_profile_button).performClick();
            waitFor("guardado y vuelta", edit::isFinishing);
            assertEquals(e[0], cv().get("name").getAsString());
            assertEquals(e[1], cv().get("province").getAsString());
            assertEquals(e[3], cv().get("cityId").getAsString());
            // Pause and resume make the profile fetch the curriculum again, so the new name and
            // location show without reopening the activity.
            controller.pause().resume();
            waitFor("el perfil nuevo", () -> text(R.id.profile_name).equals(e[0] + " García López")
                    && text(R.id.profile_location).equals(e[1] + " (España)"));
        }
    }

    // ---------------------------------------------------------------- J15

    @Test
    public void j15ExperienceAddEditDelete() {
        openProfile();
        openRow("Añadir experiencia", ExperienceFragment.class);
        assertEquals("Experiencia laboral", text(R.id.toolbar_title));
        // A form sits on top of the profile, so the back arrow shows; a new experience has nothing
        // to delete.
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar_back).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.delete_experience_button).getVisibility());
        type(R.id.curriculum_job, "Camarero");
        type(R.id.curriculum_company, "Bar Sol");
        tap(R.id.curriculum_start_layout);
        // The start and end dialogs open in turn: month index 2 in 2015 and 5 in 2017 are stored
        // as 3/2015 and 6/2017.
        pick(2, 2015);
        tap(R.id.curriculum_end_layout);
        pick(5, 2017);
        saveAndReturn(R.id.experience_save_button);
        JsonObject saved = storedItem("experiences", "experience", "job", "Camarero");
        // JsonElement.toString is used, so the numbers must be stored as JSON numbers; a JSON
        // string would print with quotes and fail.
        assertEquals("3/2015 6/2017", saved.get("startMonth") + "/" + saved.get("startYear") + " "
                + saved.get("endMonth") + "/" + saved.get("endYear"));

        // Segunda vez: editar sin tocar las fechas guarda los mismos meses.
        openRow("Camarero", ExperienceFragment.class);
        // The form shows the month padded to two digits although 3 is stored.
        assertEquals("03/2015", text(R.id.curriculum_start));
        type(R.id.curriculum_company, "Bar Luna");
        saveAndReturn(R.id.experience_save_button);
        saved = storedItem("experiences", "experience", "job", "Camarero");
        assertEquals("Bar Luna 3/2015 6/2017", saved.get("company").getAsString() + " " + saved.get("startMonth") + "/"
                + saved.get("startYear") + " " + saved.get("endMonth") + "/" + saved.get("endYear"));

        // Un trabajo actual que deja de serlo: la fecha de fin elegida se ve y se guarda.
        openRow("Dependienta", ExperienceFragment.class);
        // Turning off the current-job switch is what makes the end date apply.
        tap(R.id.curriculum_actually);
        tap(R.id.curriculum_end_layout);
        // Month index 4 in 2023 is stored as month 5, and actually becomes 0.
        pick(4, 2023);
        assertEquals(View.VISIBLE, main.findViewById(R.id.curriculum_end).getVisibility());
        assertTrue(text(R.id.curriculum_end).endsWith("/2023"));
        saveAndReturn(R.id.experience_save_button);
        saved = storedItem("experiences", "experience", "job", "Dependienta");
        assertEquals("0 5/2023", saved.get("actually") + " " + saved.get("endMonth") + "/" + saved.get("endYear"));

        openRow("Camarero", ExperienceFragment.class);
        tap(R.id.delete_experience_button);
        assertTrue(dialogShows("¿Estás seguro de eliminar la experiencia?"));
        confirm(DialogInterface.BUTTON_POSITIVE);
        waitFor("la vuelta al perfil", () -> screen() instanceof ProfileFragment);
        // Only the fixture's experience remains after deleting the one added earlier.
        assertEquals(1, stored("experiences", "experience").size());
        waitFor("la lista sin la borrada", () -> !visibleTexts(cvList()).contains("Camarero"));
    }

    // ---------------------------------------------------------------- J16

    private RecyclerView educationForm() {
        return main.findViewById(R.id.education_recyclerview);
    }

    private EditText educationField(String title) {
        return row(educationForm(), title).findViewById(R.id.item_content);
    }

    /** Abre el selector de nivel desde el formulario y elige uno. */
    private void pickLevel(String level) {
        EducationFragment form = (EducationFragment) screen();
        // The form's educationLevels list is filled by a request; opening the picker before it
        // arrives would show no levels to choose.
        waitFor("los niveles", () -> !form.educationLevels.isEmpty());
        row(educationForm(), "NIVEL DE ESTUDIOS").performClick();
        idle();
        assertTrue(screen() instanceof EducationLevelsFragment);
        assertEquals("Nivel de estudio", text(R.id.toolbar_title));
        // The picker reuses the profesiones list layout, so its rows are found there.
        row(main.findViewById(R.id.profesiones_recyclerview), level).performClick();
        idle();
        assertTrue(screen() instanceof EducationFragment);
    }

    @Test
    public void j16EducationAddWithLevelPickerEditDelete() {
        openProfile();
        openRow("Añadir estudios", EducationFragment.class);
        // Lo escrito sigue ahí al volver del selector de nivel; la fila de titulación sigue al nivel.
        educationField("CENTRO").setText("IES Norte");
        pickLevel("Licenciatura / Grado");
        // With this level the TITULACIÓN row takes space on screen; after the next pick it must be
        // gone from the list.
        assertTrue(row(educationForm(), "TITULACIÓN").getHeight() > 0);
        pickLevel("Educación Secundaria Obligatoria");
        assertEquals("Estudios", text(R.id.toolbar_title));
        assertTrue(visibleTexts(educationForm()).contains("Educación Secundaria Obligatoria"));
        assertFalse(visibleTexts(educationForm()).contains("TITULACIÓN"));
        // The centre typed before both trips to the picker must still be there.
        assertEquals("IES Norte", educationField("CENTRO").getText().toString());
        row(educationForm(), "AÑO DE INICIO").performClick();
        pick(0, 2019);
        saveAndReturn(R.id.education_save_button);
        JsonObject saved = storedItem("educations", "education", "place", "IES Norte");
        // The new study is stored with the level of the last pick, start year 2019 and actually 1,
        // since no end date was set.
        assertEquals("6 2019 1", saved.get("level") + " " + saved.get("startYear") + " " + saved.get("actually"));

        // Segunda vez: editar la que ya había; su nivel 3 muestra la titulación.
        openRow("Técnico en Comercio", EducationFragment.class);
        // The existing study opens with its title shown, since its level includes the TITULACIÓN
        // row.
        assertEquals("Técnico en Comercio", educationField("TITULACIÓN").getText().toString());
        educationField("CENTRO").setText("IES Sur");
        pickLevel("Bachillerato");
        assertEquals("IES Sur", educationField("CENTRO").getText().toString());
        assertTrue(visibleTexts(educationForm()).contains("Bachillerato"));
        saveAndReturn(R.id.education_save_button);
        saved = storedItem("educations", "education", "name", "Técnico en Comercio");
        // The new level and centre are stored while the years stay as they were, 2012 and 2014.
        assertEquals("4 IES Sur 2012 2014", saved.get("level") + " " + saved.get("place").getAsString() + " "
                + saved.get("startYear") + " " + saved.get("endYear"));

        openRow("IES Norte", EducationFragment.class);
        assertFalse(visibleTexts(educationForm()).contains("TITULACIÓN"));
        tap(R.id.delete_education_button);
        assertTrue(dialogShows("¿Estás seguro de eliminar el estudio?"));
        confirm(DialogInterface.BUTTON_POSITIVE);
        waitFor("la vuelta al perfil", () -> screen() instanceof ProfileFragment);
        assertEquals(1, stored("educations", "education").size());
    }

    // ---------------------------------------------------------------- J17

    private void addSkill(String skill) {
        openRow("Añadir habilidad", SkillFragment.class);
        assertEquals("Añadir habilidad", text(R.id.toolbar_title));
        ((EditText) row(main.findViewById(R.id.skill_recyclerview), "HABILIDAD").findViewById(R.id.item_content)).setText(skill);
    }

    @Test
    public void j17SkillsAddTwiceAndDeleteFromTheList() {
        openProfile();
        for (String skill : new String[]{"Inglés", "Excel"}) {
            addSkill(skill);
            saveAndReturn(R.id.skill_save_button);
            waitFor("la habilidad en el CV", () -> visibleTexts(cvList()).contains(skill));
        }
        // The fixture's one skill plus the two added make three on the server.
        assertEquals(3, stored("skills", "skills").size());

        // Deleting from the list row needs no confirmation, unlike experiences and studies.
        row(cvList(), "Inglés").findViewById(R.id.delete_skill_button).performClick();
        waitFor("la lista sin la borrada", () -> !visibleTexts(cvList()).contains("Inglés"));
        assertTrue(visibleTexts(cvList()).contains("Excel"));
        // The server must no longer hold the deleted skill; storedItem gives null when nothing
        // matches.
        assertEquals(null, storedItem("skills", "skills", "skill", "Inglés"));
    }

    // ---------------------------------------------------------------- Errores

    @Test
    public void experienceServerCodesDefaultDatesCancelledDeleteAndExpiredSession() {
        openProfile();
        openRow("Añadir experiencia", ExperienceFragment.class);
        // Checks run in order: job first, then company, then the dates, each failing alone before
        // the next is reached.
        tapAndExpect(R.id.experience_save_button, "El campo puesto no es correcto");
        type(R.id.curriculum_job, "Camarero");
        tapAndExpect(R.id.experience_save_button, "El campo empresa no es correcto");
        type(R.id.curriculum_company, "Bar Sol");
        tap(R.id.curriculum_start_layout);
        pick(2, 2020);
        tap(R.id.curriculum_end_layout);
        // Start month index 2 in 2020 with end month 0 in 2019 puts the end before the start.
        pick(0, 2019);
        tapAndExpect(R.id.experience_save_button, "El año de inicio de la experiencia tiene que ser posterior");

        // Sin elegir fechas se guarda el mes y el año en curso.
        saveAndReturn(R.id.toolbar_back);
        openRow("Añadir experiencia", ExperienceFragment.class);
        type(R.id.curriculum_job, "Camarero");
        type(R.id.curriculum_company, "Bar Sol");
        tap(R.id.curriculum_actually);
        saveAndReturn(R.id.experience_save_button);
        JsonObject saved = storedItem("experiences", "experience", "job", "Camarero");
        // No dialog was opened, so the start date defaults to the current month and year; with the
        // current-job switch on, actually is 1.
        assertEquals(YearMonth.now().getMonthValue() + "/" + YearMonth.now().getYear() + " 1",
                saved.get("startMonth") + "/" + saved.get("startYear") + " " + saved.get("actually"));

        openRow("Dependienta", ExperienceFragment.class);
        tap(R.id.delete_experience_button);
        // Cancelling the delete keeps the form open and leaves both experiences on the server.
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(screen() instanceof ExperienceFragment);
        assertEquals(2, stored("experiences", "experience").size());

        // With the session expired the save is refused, a dialog says so, and the app moves on to
        // login.
        expireSession();
        tapAndExpect(R.id.experience_save_button, "La sesión ha caducado");
        expectLogin();
    }

    @Test
    public void educationRequiredFieldsServerCodeCancelledDeleteAndExpiredSession() {
        openProfile();
        openRow("Añadir estudios", EducationFragment.class);
        // Checks run in order: level, then title for a level that needs one, then centre, then the
        // years.
        tapAndExpect(R.id.education_save_button, "El nivel de estudios es obligatorio");
        pickLevel("Licenciatura / Grado");
        tapAndExpect(R.id.education_save_button, "La titulación es obligatoria");
        educationField("TITULACIÓN").setText("Derecho");
        tapAndExpect(R.id.education_save_button, "El centro es obligatorio");
        educationField("CENTRO").setText("Universidad de Sevilla");
        ((CompoundButton) row(educationForm(), "Estudio aquí actualmente").findViewById(R.id.option_switch)).setChecked(false);
        row(educationForm(), "AÑO DE INICIO").performClick();
        pick(0, 2020);
        row(educationForm(), "AÑO DE FIN").performClick();
        pick(0, 2018);
        tapAndExpect(R.id.education_save_button, "| La fecha de inicio del estudio no puede ser posterior a la fecha de fin");

        // Going back discards the unsaved study, so only the fixture's one remains on the server.
        saveAndReturn(R.id.toolbar_back);
        openRow("Técnico en Comercio", EducationFragment.class);
        tap(R.id.delete_education_button);
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(screen() instanceof EducationFragment);
        assertEquals(1, stored("educations", "education").size());

        expireSession();
        // Here the expired session is met by a confirmed delete rather than a save.
        tap(R.id.delete_education_button);
        confirm(DialogInterface.BUTTON_POSITIVE);
        waitFor("la sesión caducada", () -> dialogShows("La sesión ha caducado"));
        expectLogin();
    }

    @Test
    public void editProfileRequiredFieldsServerCodesNewProvinceAndExpiredSession() throws Exception {
        openProfile();
        start(SplashActivity.class);
        PreferenceManager prefs = new PreferenceManager(RuntimeEnvironment.getApplication());
        waitFor("los países", () -> !prefs.getStringValue("countries").isEmpty());
        EditProfileActivity edit = openEditProfile("Madrid");
        View save = edit.findViewById(R.id.save_profile_button);
        field(edit, 0).setText("");
        expect(save, "El nombre es obligatorio");
        // A blank-only name gets a different message from an empty one.
        field(edit, 0).setText("   ");
        expect(save, "El formato del nombre no es válido");
        field(edit, 0).setText("Ana");
        field(edit, 6).setText("12");
        expect(save, "El formato del teléfono no es válido");
        field(edit, 6).setText("600123456");
        row(form(edit), "FECHA DE NACIMIENTO").performClick();
        AlertDialog date = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking January 1 of next year gives a future birth date, which must be rejected.
        views(date.getWindow().getDecorView(), DatePicker.class, new ArrayList<>()).get(0).updateDate(YearMonth.now().getYear() + 1, 0, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        expect(save, "La fecha de nacimiento no es válida");

        // Otra provincia deja la localidad por elegir (y la fecha elegida).
        row(form(edit), "PROVINCIA").performClick();
        choose(edit, "Sevilla");
        waitFor("las localidades nuevas", () -> visibleTexts(row(form(edit), "LOCALIDAD")).size() == 1);
        // Changing the province clears the town but keeps the birth date already picked.
        assertTrue(visibleTexts(row(form(edit), "FECHA DE NACIMIENTO")).contains("01/01/" + (YearMonth.now().getYear() + 1)));
        expect(save, "La localidad es obligatoria");

        expireSession();
        // The current edit screen is closed and a fresh one opened, so the save uses the expired
        // session.
        edit.finish();
        expect(openEditProfile("Madrid").findViewById(R.id.save_profile_button), "La sesión ha caducado");
        expectLogin();
    }

    @Test
    public void editProfileFragmentSavesWithTheStoredPlace() {
        openProfile();
        EditProfileFragment form = EditProfileFragment.newInstance();
        // The fragment is given the curriculum cached in preferences, as the profile would pass
        // it.
        form.setCurriculum(new Gson().fromJson(new PreferenceManager(main).getStringValue("cvdata"), Curriculum.class));
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, form).addToBackStack(null).commit();
        idle();
        RecyclerView list = main.findViewById(R.id.edit_profile_recyclerview);
        ((EditProfileRecyclerViewAdapter.EditableViewHolder) list.findViewHolderForAdapterPosition(0)).contentText.setText("Lucía");
        saveAndReturn(R.id.save_profile_button);
        // Only the name changed; the stored province, city id, phone and birth date must come
        // through unchanged.
        assertEquals("Lucía Madrid 2801 600123456 1990-05-14", cv().get("name").getAsString() + " " + cv().get("province").getAsString()
                + " " + cv().get("cityId").getAsString() + " " + cv().get("phone1").getAsString() + " " + cv().get("birthdate").getAsString());
    }

    @Test
    @Config(qualifiers = "w320dp-h240dp") // pantalla baja: las últimas filas de los formularios no se disponen
    public void shortScreenSaveRetriesOnceAndSwitchWithTheEndRowOffScreen() {
        loggedInUser(newEmail());
        EditProfileActivity edit = start(EditProfileActivity.class);
        View save = edit.findViewById(R.id.save_profile_button);
        // The app's own listener is wrapped, so any call that goes through the button's listener
        // is counted.
        View.OnClickListener saveProfile = shadowOf(save).getOnClickListener();
        int[] clicks = {0};
        save.setOnClickListener(v -> {
            clicks[0]++;
            saveProfile.onClick(v);
        });
        save.performClick();
        save.performClick();
        // Two taps and three seconds of idle must give three calls: the third can only come from
        // the app triggering the button again itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("dos toques y un reintento", 3, clicks[0]);

        main = start(MainActivity.class);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, EducationFragment.newInstance()).addToBackStack(null).commit();
        idle();
        // On this low screen row 5 is not laid out, so it has no view holder.
        assertEquals(null, educationForm().findViewHolderForAdapterPosition(5));
        CompoundButton current = educationForm().findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.option_switch);
        // The current-study switch must still toggle while the end-year row is off screen.
        current.performClick();
        idle();
        assertFalse(current.isChecked());
    }

    @Test
    public void expiredSessionAnswerAfterLeavingTheProfile() {
        openProfile();
        expireSession();
        // Resuming makes the profile request the curriculum again, which now gets an
        // expired-session answer.
        controller.pause().resume(); // el perfil vuelve a pedir el currículum
        leaveProfile();
        // That answer arrives after the tab switch, and the screen must stay on search.
        letRequestsFinish();
        assertTrue(screen() instanceof SearchFragment);
    }

    @Test
    public void skillEmptyAndDeleteWithExpiredSession() {
        openProfile();
        addSkill("");
        // An empty skill gets the generic error message, not a field-specific one.
        tapAndExpect(R.id.skill_save_button, "Ha ocurrido un error. Inténtalo más tarde.");
        saveAndReturn(R.id.toolbar_back);
        expireSession();
        expect(row(cvList(), "Atención al cliente").findViewById(R.id.delete_skill_button), "La sesión ha caducado");
        assertEquals(1, stored("skills", "skills").size());
        // The refused delete leaves the skill on the server and clears the stored token.
        assertEquals("", new PreferenceManager(RuntimeEnvironment.getApplication()).getStringValue("token"));
    }

    @Test
    public void openingTheMainScreenWithAnExpiredSessionGoesToLogin() {
        loggedInUser(newEmail());
        expireSession();
        // The session expires before the main screen opens, so its first load already gets the
        // expired answer.
        start(MainActivity.class);
        waitFor("la sesión caducada", () -> dialogShows("La sesión ha caducado"));
        expectLogin();
    }
}
