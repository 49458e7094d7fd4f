/*
 * Robolectric tests for job search in MainActivity: paging through results with courses mixed in,
 * the province picker, filters, offer details, applying with a cover letter, attachments and
 * screening questions, favourites, network failures, screen rotation and web links. Most tests
 * start through openSearchTab, which logs a new account in, waits for stored CV data and opens the
 * search tab; submit then sets the query, presses search and waits for the loading dialog to
 * close. rows reads a list by creating and binding a fresh holder for every adapter position, so
 * off-screen rows are included, while tap scrolls a row onto the screen and clicks its live
 * holder. Server effects are checked through server.stateOf(email) and started screens through
 * nextActivity.
 */
package com.pelnenia.fragment.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.pelnenia.AppTestBase;
import com.pelnenia.Launcher;
import com.pelnenia.R;
import com.pelnenia.activity.LoginActivity;
import com.pelnenia.activity.MainActivity;
import com.pelnenia.fragment.alerts.StatesFragment;
import com.pelnenia.fragment.candidaturas.CandidaturesFragment;
import com.pelnenia.manager.PreferenceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OfferJobsTest extends AppTestBase {

    /**
     * Replaced by openSearchTab and openLink, which start or reach a new MainActivity.
     */
    private MainActivity main;
    /**
     * Set by openSearchTab to the new account's address; openLink keeps the current account, so a
     * test that calls both applies with the same user.
     */
    private String email;

    @Test
    public void searchPagesByScrollWithCoursesMixedInAndMarksVisitedOffers() {
        SearchJobOffersFragment results = search("");
        RecyclerView list = results.jobOffersRecyclerView;
        // The first page gives 24 rows; scrolling to its last position, 23, must load the next
        // page and bring the count to 28.
        assertEquals(24, rows(list).size());
        list.scrollToPosition(23);
        waitFor("la segunda página", () -> rows(list).size() == 28);
        // Cursos en las filas 3 y 9 de cada 12; las ofertas, cada una una vez y en el orden del servidor.
        List<String> offers = titles(list);
        List<String> courses = Arrays.asList("Curso de programación en Java", "Manipulador de alimentos", "Técnicas de venta", "Carretillero");
        // Rows 3, 9, 15 and 21 are courses; 28 rows minus these 4 leaves 24 offers, all distinct.
        assertEquals(courses, Arrays.asList(offers.get(3), offers.get(9), offers.get(15), offers.get(21)));
        offers.removeAll(courses);
        assertEquals(24, offers.stream().distinct().count());
        // After removeAll the indexes count offers only, so positions 20 to 23 are the offers the
        // second page added.
        assertEquals(Arrays.asList("Programador Java", "Mozo/a de almacén por horas", "Programador PHP", "Conductor/a de furgoneta", "Programador .NET"),
                Arrays.asList(offers.get(0), offers.get(20), offers.get(21), offers.get(22), offers.get(23)));

        // Row 3 is a course, so tapping it opens its URL outside the app instead of an offer
        // screen.
        tap(list, 3, 0);
        Intent course = nextActivity();
        assertEquals(Intent.ACTION_VIEW, course.getAction());
        assertEquals("https://formacion.jobsite.example/cursos/1", course.getDataString());

        // Row 1 is an offer; after opening it and going back, its title must take a colour
        // different from the unvisited row 0.
        tap(list, 1, 0);
        assertTrue(current() instanceof JobOfferDetailFragment);
        main.findViewById(R.id.backbutton).performClick();
        idle();
        RecyclerView back = ((SearchJobOffersFragment) current()).jobOffersRecyclerView;
        assertEquals(Color.parseColor("#6a1996"), titleColor(back, 1));
        assertEquals(Color.parseColor("#004663"), titleColor(back, 0));
    }

    @Test
    public void provinceFromTheStatePickerNarrowsTheSearch() {
        openSearchTab();
        main.findViewById(R.id.search_state_button).performClick();
        idle();
        RecyclerView states = (RecyclerView) main.findViewById(R.id.profesiones_recyclerview);
        // The picker starts with an entry for all provinces at position 0, which the second part
        // uses to clear the choice.
        assertEquals("Todas las provincias", titles(states).get(0));
        tap(states, titles(states).indexOf("Madrid"), 0);
        assertEquals("Madrid", ((TextView) main.findViewById(R.id.search_state_button)).getText().toString());
        // With Madrid chosen only one of the three programmer offers matches.
        assertEquals(Arrays.asList("Programador Java"), titles(submit("programador").jobOffersRecyclerView));

        main.onBackPressed();
        idle();
        main.findViewById(R.id.search_state_button).performClick();
        idle();
        // Picking position 0 removes the province limit, so all three programmer offers come back.
        tap((RecyclerView) main.findViewById(R.id.profesiones_recyclerview), 0, 0);
        assertEquals(Arrays.asList("Programador Java", "Programador PHP", "Programador .NET"),
                titles(submit("programador").jobOffersRecyclerView));
    }

    @Test
    @Config(qualifiers = "h320dp") // pantalla baja: la lista recicla sus filas al desplazarse
    public void letterHeadingsOfThePickerPickNothingAfterScrolling() {
        openSearchTab();
        main.findViewById(R.id.search_state_button).performClick();
        idle();
        RecyclerView states = (RecyclerView) main.findViewById(R.id.profesiones_recyclerview);
        List<String> names = titles(states);
        // The loop works upward from the end, so each tap scrolls back to a heading and binds it
        // into a recycled holder.
        states.scrollToPosition(names.size() - 1);
        idle();
        for (int i = names.size() - 1; i > 0; i--) {
            // Single-letter entries are the letter headings; tapping one must leave the picker
            // open instead of selecting anything.
            if (names.get(i).length() == 1) {
                tap(states, i, 0);
                assertTrue(names.get(i), current() instanceof StatesFragment);
            }
        }
    }

    @Test
    public void searchWithoutResultsShowsTheEmptyScreen() {
        SearchJobOffersFragment results = search("astronauta");
        // With no results the empty view is shown and the list hidden, and its button goes back to
        // the search form.
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_joboffers_empty).getVisibility());
        assertEquals(View.GONE, results.jobOffersRecyclerView.getVisibility());
        main.findViewById(R.id.search_joboffers_empty_new_button).performClick();
        idle();
        assertTrue(current() instanceof SearchFragment);
    }

    @Test
    public void filtersReplaceTheResultsWithMatchingOffersOnly() {
        search("");
        // Licenciatura / Grado: seis ofertas en lugar de las 24.
        RecyclerView list = filter(false, 2);
        assertEquals(Arrays.asList("Programador Java", "Desarrollador Android", "Analista de datos junior", "Curso de programación en Java",
                "Enfermero/a", "Enfermero/a de noche", "Programador .NET"), titles(list));
        // Filtros borrados y tres jornadas (sin fines de semana): 22 ofertas, en dos páginas.
        list = filter(true, 9, 10, 11);
        // The lambda below needs an effectively final variable, and list is assigned twice in this
        // method.
        RecyclerView filtered = list;
        filtered.scrollToPosition(filtered.getAdapter().getItemCount() - 1);
        waitFor("la segunda página", () -> filtered.getAdapter().getItemCount() > 24);
        List<String> offers = titles(list);
        // With the courses removed, 22 distinct offers remain, and the last two are in server
        // order.
        offers.removeAll(Arrays.asList("Curso de programación en Java", "Manipulador de alimentos", "Técnicas de venta", "Carretillero"));
        assertEquals(22, offers.size());
        assertEquals(22, offers.stream().distinct().count());
        assertTrue(!offers.contains("Recepcionista de hotel") && !offers.contains("Camarero/a fines de semana"));
        assertEquals(Arrays.asList("Conductor/a de furgoneta", "Programador .NET"), offers.subList(20, 22));
    }

    /** Abre los filtros desde la barra, los borra si clear, marca las casillas de esas filas y filtra. */
    private RecyclerView filter(boolean clear, int... rows) {
        main.findViewById(R.id.toolbar_option_right_1).performClick();
        idle();
        FilterOffersFragment filters = (FilterOffersFragment) current();
        // The filter list is filled asynchronously; tapping before its adapter is set would find
        // no rows.
        waitFor("los filtros", () -> filters.filtersRecyclerView.getAdapter() != null);
        if (clear) {
            main.findViewById(R.id.clear_filters_button).performClick();
        }
        for (int row : rows) {
            tap(filters.filtersRecyclerView, row, R.id.filter_checkbox);
        }
        main.findViewById(R.id.filter_button).performClick();
        idle();
        SearchJobOffersFragment results = (SearchJobOffersFragment) current();
        // The filter returns to a results fragment, and its rows are read only after its loading
        // dialog has closed.
        waitFor("los resultados filtrados", () -> !results.loading.isShowing());
        return results.jobOffersRecyclerView;
    }

    @Test
    public void offerDetailShowsRequirementsExternalUrlAndShares() {
        RecyclerView list = search("linux").jobOffersRecyclerView;
        tap(list, 0, 0);
        JobOfferDetailFragment detail = (JobOfferDetailFragment) current();
        // The apply area is hidden for this offer, which is applied to through an external URL
        // instead.
        assertEquals(View.GONE, main.findViewById(R.id.joboffer_apply_layout).getVisibility());
        // One joined string per row; detail rows show a label and a value, so the salary row reads
        // "Salario | 32.000 € brutos/año".
        assertEquals(Arrays.asList("Requisitos", "Linux, redes y copias de seguridad.", "Estudios mínimos | Formación Profesional",
                "Experiencia | Al menos 3 años", "Información de la oferta", "Salario | 32.000 € brutos/año",
                "Jornada laboral | Jornada completa", "Tipo de contrato | Indefinido", "Inscribirme en la web de la oferta"),
                rows(detail.jobOfferRecyclerView));
        // La fila de la descripción, sin título, reciclada para el salario.
        assertEquals(Arrays.asList("Salario", "32.000 € brutos/año"), visibleTexts(rebound(detail.jobOfferRecyclerView, 1, 5)));
        // Row 8 holds the external URL button, which opens the offer's own site.
        tap(detail.jobOfferRecyclerView, 8, R.id.externurl_button);
        assertEquals("https://empleo.datacentro.example/ofertas/linux", nextActivity().getDataString());

        main.findViewById(R.id.joboffer_share).performClick();
        // The started intent is a chooser; the ACTION_SEND intent it wraps sits in its
        // EXTRA_INTENT.
        Intent share = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the offer's web address with tracking parameters added.
        assertEquals("https://www.jobsite.example/ofertas/1003/administrador-de-sistemas-linux?utm_source=trabajosapp&utm_campaign=Enviaramigo",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void applyLeadsToCoverLetterAndAttachments() {
        openDetail("android");
        main.findViewById(R.id.joboffer_notapplied_layout).performClick();
        waitFor("el diálogo de inscripción", () -> dialogShows("¡Inscripción realizada!"));
        // Confirming the application dialog moves on to choosing a cover letter.
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        CoverLetterFragment letter = (CoverLetterFragment) current();
        waitFor("las cartas", () -> letter.coverlettersRecyclerView.getAdapter() != null);
        // Choosing the first cover letter must copy its content from the server into the edit box.
        tap(letter.coverlettersRecyclerView, 0, R.id.coverletter_radio);
        JsonObject account = server.stateOf(email);
        String content = account.getAsJsonArray("coverletters").get(0).getAsJsonObject().get("content").getAsString();
        assertEquals(content, letter.coverletterEdittext.getText().toString());
        main.findViewById(R.id.add_coverletter_button).performClick();
        waitFor("los adjuntos", () -> current() instanceof AttachmentFragment);
        AttachmentFragment attachment = (AttachmentFragment) current();
        // Row 1 of the attachments is selected; its background must be a ColorDrawable and row 0's
        // must not, whether the row is new or recycled.
        tap(attachment.attachmentsRecyclerView, 1, 0);
        // El fondo sigue a la selección en una fila nueva o reciclada.
        assertTrue(rebound(attachment.attachmentsRecyclerView, 1, 1).findViewById(R.id.attachment_image_layout).getBackground() instanceof ColorDrawable);
        assertTrue(!(rebound(attachment.attachmentsRecyclerView, 1, 0).findViewById(R.id.attachment_image_layout).getBackground() instanceof ColorDrawable));
        main.findViewById(R.id.add_attachment_button).performClick();
        waitFor("las candidaturas", () -> current() instanceof CandidaturesFragment);

        // The stored application must carry the offer id, the letter text and the id of attachment
        // 1, the one chosen.
        JsonObject applied = server.stateOf(email).getAsJsonArray("applications").get(0).getAsJsonObject();
        assertEquals("1002", applied.get("idjoboffer").getAsString());
        assertEquals(content, applied.get("contentcoverletter").getAsString());
        assertEquals(account.getAsJsonArray("attachments").get(1).getAsJsonObject().get("idAttachment").getAsString(),
                applied.getAsJsonArray("attachments").get(0).getAsString());
    }

    @Test
    public void applyAnswers104And105AndExpiredSession() {
        // Dos toques antes de la respuesta: la segunda inscripción ya existe.
        openDetail("android");
        // Two clicks before any reply: the first application succeeds and the second must get the
        // already-applied answer.
        main.findViewById(R.id.joboffer_notapplied_layout).performClick();
        main.findViewById(R.id.joboffer_notapplied_layout).performClick();
        waitFor("104", () -> dialogShows("Ya estabas inscrito en esta oferta"));

        // Una oferta de Chile con el currículum de España.
        openLink("1024");
        main.findViewById(R.id.joboffer_notapplied_layout).performClick();
        waitFor("105", () -> dialogShows("Esta oferta no permite respuestas de otro país"));

        // With the token expired another click must lead to login, and the server still holds only
        // the first application.
        expireSession();
        main.findViewById(R.id.joboffer_notapplied_layout).performClick();
        waitFor("la sesión caducada", () -> dialogShows("La sesión ha caducado"));
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals(1, server.stateOf(email).getAsJsonArray("applications").size());
    }

    @Test
    public void screeningQuestionsOneAScreenThenAnswersAreSent() {
        JobOfferDetailFragment detail = openDetail("java");
        // The questions load with the offer; clicking apply before they arrive would not open the
        // question screen.
        waitFor("las preguntas", () -> detail.arrayQuestions != null);
        main.findViewById(R.id.joboffer_notapplied_layout).performClick();
        idle();
        JobOfferQuestionFragment question = (JobOfferQuestionFragment) current();
        // The title starts with the question's number and the total, here "1 de 2 ".
        assertTrue(((TextView) main.findViewById(R.id.question_title)).getText().toString().startsWith("1 de 2 "));
        main.findViewById(R.id.answer_question_button).performClick();
        idle();
        // Answering without a choice must show the warning and stay on the first question.
        assertTrue(dialogShows("Tienes que elegir alguna de las opciones"));
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        tap(question.answersRecyclerView, 2, R.id.answer_radio);
        // Sólo la respuesta elegida sale marcada, también en una fila reciclada.
        assertTrue(((RadioButton) rebound(question.answersRecyclerView, 0, 2).findViewById(R.id.answer_radio)).isChecked());
        assertTrue(!((RadioButton) rebound(question.answersRecyclerView, 2, 0).findViewById(R.id.answer_radio)).isChecked());
        main.findViewById(R.id.answer_question_button).performClick();
        idle();
        assertTrue(((TextView) main.findViewById(R.id.question_title)).getText().toString().startsWith("2 de 2 "));
        // Vuelta atrás a la primera pregunta: la respuesta nueva sustituye a la anterior.
        main.onBackPressed();
        idle();
        tap(question.answersRecyclerView, 1, R.id.answer_radio);
        main.findViewById(R.id.answer_question_button).performClick();
        idle();
        JobOfferQuestionFragment second = (JobOfferQuestionFragment) current();
        tap(second.answersRecyclerView, 0, R.id.answer_radio);
        main.findViewById(R.id.answer_question_button).performClick();
        waitFor("el diálogo de inscripción", () -> dialogShows("¡Inscripción realizada!"));

        JsonObject applied = server.stateOf(email).getAsJsonArray("applications").get(0).getAsJsonObject();
        assertEquals("[{\"idquestion\":1,\"idquestionanswer\":12},{\"idquestion\":2,\"idquestionanswer\":21}]",
                applied.get("questionanswers").toString());

        // De vuelta en la oferta, ya inscrito.
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        // Two back presses leave the question screens; the detail must then show the applied state
        // and hide the apply button.
        main.onBackPressed();
        main.onBackPressed();
        idle();
        assertTrue(current() instanceof JobOfferDetailFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.joboffer_applied).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.joboffer_notapplied_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.joboffer_applied_nothighlighted_layout).getVisibility());
    }

    @Test
    public void starAddsAndRemovesFavouritesListedFromTheAppBar() {
        openSearchTab();
        main.findViewById(R.id.toolbar_option_right_1).performClick();
        idle();
        FavoriteOffersFragment empty = (FavoriteOffersFragment) current();
        // A new account has no favourites, so the empty view appears and its button returns to
        // search.
        waitFor("los favoritos", () -> !empty.loading.isShowing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_favorite_offers_empty).getVisibility());
        main.findViewById(R.id.search_favorite_offers_empty_new_button).performClick();
        idle();

        // La estrella quitada tras bajar y volver a subir por la lista.
        RecyclerView list = submit("").jobOffersRecyclerView;
        // The sequence stars row 0, stars row 1, loads the second page (-1), then taps row 0
        // again, which removes it; only "1002", row 1, must stay a favourite.
        for (int row : new int[]{0, 1, -1, 0}) {
            if (row < 0) {
                list.scrollToPosition(23);
                waitFor("la segunda página", () -> list.getAdapter().getItemCount() == 28);
                continue;
            }
            tap(list, row, R.id.joboffer_favorite);
            // Each star shows a dialog while its request runs; waiting for it to close keeps the
            // next tap from overlapping.
            waitFor("el favorito", () -> !ShadowDialog.getLatestDialog().isShowing());
        }
        assertEquals("[\"1002\"]", server.stateOf(email).get("favorites").toString());
        main.onBackPressed();
        idle();
        main.findViewById(R.id.toolbar_option_right_1).performClick();
        idle();
        FavoriteOffersFragment favourites = (FavoriteOffersFragment) current();
        waitFor("los favoritos", () -> !favourites.loading.isShowing());
        assertEquals(Arrays.asList("Desarrollador Android"), titles(favourites.favoriteOffersRecyclerView));
    }

    @Test
    public void pagesAndFiltersLoadAgainAfterANetworkFailure() {
        SearchJobOffersFragment results = search("");
        RecyclerView list = results.jobOffersRecyclerView;
        // La segunda página falla sin red y llega al volver a bajar con red.
        offline(() -> list.scrollToPosition(23));
        closeDialogs();
        scrollToEnd(list);
        waitFor("la segunda página", () -> rows(list).size() == 28);
        // Un filtro sin red no deja el diálogo de carga abierto.
        main.findViewById(R.id.toolbar_option_right_1).performClick();
        idle();
        FilterOffersFragment filters = (FilterOffersFragment) current();
        waitFor("los filtros", () -> filters.filtersRecyclerView.getAdapter() != null);
        // A filter that fails offline must still close the results' loading dialog.
        offline(() -> main.findViewById(R.id.filter_button).performClick());
        assertTrue(!results.loading.isShowing());

        // Favoritos: 22, en dos páginas; la segunda falla y luego llega.
        closeDialogs();
        main.onBackPressed();
        idle();
        String token = new PreferenceManager(main).getStringValue("token");
        // Offers 1001 to 1022, 22 in all, are made favourites through the API with the stored
        // token, without using the screens.
        for (int id = 1001; id <= 1022; id++) {
            api("POST", "joboffers/" + id + "/favorite/add", token, "");
        }
        main.findViewById(R.id.toolbar_option_right_1).performClick();
        idle();
        FavoriteOffersFragment favourites = (FavoriteOffersFragment) current();
        waitFor("los favoritos", () -> !favourites.loading.isShowing());
        RecyclerView favs = favourites.favoriteOffersRecyclerView;
        // The favourites' second page fails offline and must load on the next scroll to the end.
        offline(() -> favs.scrollToPosition(23));
        scrollToEnd(favs);
        waitFor("la segunda página de favoritos", () -> favs.getAdapter().getItemCount() == 26);
    }

    private static void scrollToEnd(RecyclerView list) {
        // Going back to the top first makes the jump to the end a new scroll, so the paging code
        // sees it again after the failed attempt.
        list.scrollToPosition(0);
        idle();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
    }

    @Test
    public void rotatingOnTheQuestionsOrWhileAnAnswerIsPendingCrashesNothing() {
        // Girar con una pregunta en pantalla.
        JobOfferDetailFragment detail = openDetail("java");
        waitFor("las preguntas", () -> detail.arrayQuestions != null);
        main.findViewById(R.id.joboffer_notapplied_layout).performClick();
        idle();
        // Recreating the activity while a question is shown must not crash; there is no assertion.
        main.recreate();
        idle();

        // Sesión caducada que responde ya girada la pantalla: la inscripción y los favoritos.
        openDetail("android");
        expireSession();
        // The reply to the application arrives only after the activity is recreated; the new
        // screen must handle the expired session and open login.
        answerAfter(() -> main.findViewById(R.id.joboffer_notapplied_layout).performClick(), main::recreate);
        // La pantalla nueva sí ve la sesión caducada y abre el inicio de sesión.
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
        // Empties the remaining started intents so they do not reach the later part of the test.
        while (nextActivity() != null) {
        }
        openSearchTab();
        expireSession();
        // The same case for favourites: the reply arrives after recreation, and the test passes if
        // nothing crashes.
        answerAfter(() -> main.findViewById(R.id.toolbar_option_right_1).performClick(), main::recreate);
    }

    @Test
    public void linkOpensTheOffer() {
        email = newEmail();
        loggedInUser(email);
        openLink("1002");
        assertEquals("Desarrollador Android", ((TextView) main.findViewById(R.id.joboffer_title)).getText().toString());
        // Sólo los enlaces de la web de las ofertas llegan a la app.
        assertEquals(MainActivity.class.getName(), resolve("https://www.jobsite.example/bolsa-empleo/1002/x").activityInfo.name);
        assertNull(resolve("https://www.example.org/noticias/hoy"));
        assertNull(resolve("https://www.example.org/ofertas/1002/x"));
    }

    private static ResolveInfo resolve(String url) {
        // CATEGORY_BROWSABLE matches what a browser sends, so only intent filters that accept
        // links from the web can resolve it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Returns null when no activity in the app accepts the link.
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
    }

    private void openLink(String id) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.jobsite.example/ofertas/" + id + "/titulo"));
        // The class is set explicitly so the intent reaches MainActivity directly and tests how it
        // reads the link, not how the link resolves.
        main = start(MainActivity.class, link.setClass(RuntimeEnvironment.getApplication(), MainActivity.class));
        waitFor("la oferta", () -> current() instanceof JobOfferDetailFragment);
        // The CV data must be stored before applying, since the apply tests depend on it.
        waitFor("el currículum", () -> !new PreferenceManager(main).getStringValue("cvdata").isEmpty());
    }

    private JobOfferDetailFragment openDetail(String text) {
        // Opens the first result of a search for the given text.
        tap(search(text).jobOffersRecyclerView, 0, 0);
        return (JobOfferDetailFragment) current();
    }

    private static void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    private SearchJobOffersFragment search(String text) {
        openSearchTab();
        return submit(text);
    }

    private void openSearchTab() {
        // Each call makes a new account, so calling it twice in one test changes users.
        email = newEmail();
        loggedInUser(email);
        main = (MainActivity) Launcher.reachedScreen();
        waitFor("el currículum", () -> !new PreferenceManager(main).getStringValue("cvdata").isEmpty());
        main.findViewById(R.id.buscarLayout).performClick();
        idle();
    }

    private SearchJobOffersFragment submit(String text) {
        ((SearchView) main.findViewById(R.id.searchview)).setQuery(text, false);
        main.findViewById(R.id.search_button).performClick();
        idle();
        SearchJobOffersFragment results = (SearchJobOffersFragment) current();
        // Results are read only after the loading dialog has closed, when the first page is in the
        // adapter.
        waitFor("los resultados", () -> !results.loading.isShowing());
        return results;
    }

    private Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /** Textos de cada fila de la lista, atando cada posición a un holder nuevo. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each holder is new and never attached, so reading the whole list does not disturb
            // the rows on screen.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // The visible texts of a row are joined with " | ", for example a label and its value.
            rows.add(String.join(" | ", visibleTexts(holder.itemView)));
        }
        return rows;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (String row : rows(list)) {
            // split takes a regex, so the pipe is escaped; the first piece is the row's title.
            titles.add(row.split(" \\| ")[0]);
        }
        return titles;
    }

    /** Toca la fila (id 0) o una vista suya, tras llevarla a la pantalla. */
    private static void tap(RecyclerView list, int position, int id) {
        // The row must be laid out after the scroll; otherwise findViewHolderForAdapterPosition
        // returns null and this throws.
        list.scrollToPosition(position);
        idle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (id == 0 ? row : row.findViewById(id)).performClick();
        idle();
    }

    private static int titleColor(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        // Reads the title's current colour, the value the visited-offer check compares.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.joboffer_title)).getCurrentTextColor();
    }
}
