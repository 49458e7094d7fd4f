/*
 * Checks that a launch with no stored session ends on the welcome screen, by the launched screen's
 * class and by the launcher's text description of it.
 */
package com.pelnenia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelnenia.AppTestBase;
import com.pelnenia.Launcher;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void withoutSessionTheLauncherReachesWelcome() {
        Activity screen = Launcher.reachedScreen();
        assertEquals(WelcomeActivity.class, screen.getClass());
        assertTrue(Launcher.describe(screen).contains("Pantalla: com.pelnenia.activity.WelcomeActivity"));
    }
}
