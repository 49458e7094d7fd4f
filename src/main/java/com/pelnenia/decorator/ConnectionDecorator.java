/*
 * Adds a caller-supplied view to the activity's window as a full-width bottom strip and removes it
 * again; no state is kept, so hiding needs the same View instance that was shown.
 */
package com.pelnenia.decorator;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class ConnectionDecorator {
    public static void showConnectionView(Activity activity, View connectionView) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Keeps the screen on while the strip shows; not focusable, so key input stays with the
        // activity.
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.BOTTOM;
        wm.addView(connectionView, params);
    }

    public static void hideConnectionView(Activity activity, View connectionView) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        wm.removeView(connectionView);
    }
}
