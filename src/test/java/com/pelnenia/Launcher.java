package com.pelnenia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Arranca la app como lo hace este anfitrión: Robolectric crea la aplicación del manifiesto
 * (Trabajosandroid), se abre la actividad de arranque (MAIN/LAUNCHER), corren sus 2 s de
 * enrutado y se imprime la pantalla a la que llega. `mvn -q test -Dtest=Launcher`.
 */
public class Launcher extends AppTestBase {

    @Test
    public void launch() {
        System.out.println(describe(reachedScreen()));
    }

    /** Abre la actividad de arranque del manifiesto y devuelve la pantalla a la que lleva. */
    public static Activity reachedScreen() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = start(activityClass(launch), launch);
        // Deja llegar las respuestas de los datos de referencia y corre el retardo del enrutado.
        waitFor("el enrutado", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        Intent next = shadowOf(splash).getNextStartedActivity();
        return start(activityClass(next), next);
    }

    public static String describe(Activity screen) {
        return "Pantalla: " + screen.getClass().getName() + "\n"
                + String.join("\n", visibleTexts(screen.getWindow().getDecorView()));
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> activityClass(Intent intent) {
        try {
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
