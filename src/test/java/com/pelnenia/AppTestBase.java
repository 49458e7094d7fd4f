package com.pelnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnenia.manager.CourseRequestManager;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.manager.RequestManager;
import com.pelnenia.utils.TextUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/**
 * Base de las pruebas de los trabajos: un servidor de sustitución en 127.0.0.1 por cada entorno de
 * Robolectric, la app apuntada a él y ayudas para esperar respuestas y leer pantallas y diálogos.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static ApiServer server;
    private static int users;
    private static final Set<Request<?>> pendingRequests = ConcurrentHashMap.newKeySet();
    private static boolean countingRequests;

    @Before
    public void pointAppAtServer() {
        if (server == null) {
            server = ApiServer.start(0);
        }
        System.setProperty("pelnenia.api.url", server.baseUrl());
        if (!countingRequests) {
            RequestQueue.RequestEventListener counter = (request, event) -> {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    pendingRequests.add(request);
                } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    pendingRequests.remove(request);
                }
            };
            RequestManager.getInstance().getRequestQueue().addRequestEventListener(counter);
            CourseRequestManager.getInstance().getRequestQueue().addRequestEventListener(counter);
            countingRequests = true;
        }
        pendingRequests.clear();
    }

    /** Las colas de Volley son estáticas: las respuestas de una prueba no deben llegar a la siguiente. */
    @After
    public void answerPendingRequests() {
        letRequestsFinish();
    }

    /** Deja llegar todas las respuestas pedidas hasta ahora (y las que estas pidan). */
    protected static void letRequestsFinish() {
        waitFor("peticiones pendientes", pendingRequests::isEmpty);
    }

    /** Pulsa, espera el diálogo que se abre, lo cierra y devuelve su texto. */
    protected static String dialogAfter(View button) {
        button.performClick();
        waitFor("un diálogo", () -> !dialogTexts().isEmpty());
        String text = dialogTexts().get(0);
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
        return text;
    }

    /** Lo que step pida se queda sin red: la conexión con el servidor se rechaza. */
    protected static void offline(Runnable step) {
        System.setProperty("pelnenia.api.url", "http://127.0.0.1:1/1.0/");
        step.run();
        letRequestsFinish();
        System.setProperty("pelnenia.api.url", server.baseUrl());
    }

    /**
     * Lo que request pida se responde después de recreate (un giro): el servidor atiende bajo su
     * cerrojo, así que no responde hasta salir del bloque.
     */
    protected static void answerAfter(Runnable request, Runnable recreate) {
        synchronized (server) {
            request.run();
            idle();
            recreate.run();
            idle();
        }
        letRequestsFinish();
    }

    /** Vista de una fila atada a la posición from y, reciclada, a la posición to. */
    protected static View rebound(RecyclerView list, int from, int to) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(from));
        adapter.bindViewHolder(holder, from);
        adapter.bindViewHolder(holder, to);
        return holder.itemView;
    }

    /** Una dirección nueva en cada llamada, para que las pruebas no compartan cuenta. */
    protected static String newEmail() {
        return "usuario" + (++users) + "_" + System.nanoTime() + "@correo.example";
    }

    /** Guarda la sesión de una cuenta verificada con el currículum completo, como tras el login. */
    protected String[] loggedInUser(String email) {
        String[] session = server.createVerifiedUserWithCurriculum(email, "clave123");
        PreferenceManager pm = new PreferenceManager(RuntimeEnvironment.getApplication());
        pm.saveStringValue("userid", session[0]);
        pm.saveStringValue("token", session[1]);
        pm.saveStringValue("nick", email);
        pm.saveStringValue("isverified", "1");
        return session;
    }

    /** La sesión guardada deja de valer: el servidor responde 3 (sesión caducada). */
    protected static void expireSession() {
        new PreferenceManager(RuntimeEnvironment.getApplication()).saveStringValue("token", "caducado");
    }

    protected static void closeDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Deja correr el hilo principal y las respuestas de red hasta que se cumpla la condición. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("No llegó: " + what + "; diálogos: " + dialogTexts());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        idle();
        return controller.get();
    }

    /** La siguiente actividad que la app ha pedido abrir, o null. */
    protected static Intent nextActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Textos de los diálogos que siguen abiertos (sin los de progreso), el último al final. */
    protected static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && !(dialog instanceof ProgressDialog) && dialog.getWindow() != null) {
                texts.add(String.join(" | ", visibleTexts(dialog.getWindow().getDecorView())));
            }
        }
        return texts;
    }

    protected static boolean dialogShows(String text) {
        for (String t : dialogTexts()) {
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Filas que muestra la lista recyclerId (la dispone antes), cada una con sus textos visibles. */
    protected static List<String> rows(Activity activity, int recyclerId) {
        RecyclerView rv = activity.findViewById(recyclerId);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            rows.add(String.join(" | ", visibleTexts(rv.getChildAt(i))));
        }
        return rows;
    }

    /** Un selector por letras lleva una cabecera por cada inicial de sus nombres, la última también. */
    protected static void assertLetterHeadings(List<String> names) {
        List<String> initials = new ArrayList<>();
        for (String name : names) {
            String initial = TextUtils.removeDiacriticalMarks(name).substring(0, 1).toUpperCase();
            if (name.length() > 1 && !initials.contains(initial)) {
                initials.add(initial);
            }
        }
        names.removeIf(name -> name.length() > 1);
        assertEquals(initials, names);
    }

    protected static View row(Activity activity, int recyclerId, int position) {
        rows(activity, recyclerId);
        return ((RecyclerView) activity.findViewById(recyclerId)).getChildAt(position);
    }

    /** Llamada directa al servidor con un token, para preparar datos como los dejaría la app. */
    protected static JsonObject api(String method, String path, String token, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("TOKEN", token);
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream os = c.getOutputStream()) {
                    os.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Textos visibles de una vista y sus hijas, en orden. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
