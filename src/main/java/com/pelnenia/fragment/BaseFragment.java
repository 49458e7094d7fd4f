/*
 * Base for the app's fragments: holds a title and a title click listener for subclasses to set,
 * and hides the soft keyboard when the fragment detaches.
 */
package com.pelnenia.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

@SuppressWarnings("WeakerAccess")
public class BaseFragment extends Fragment {
    public String fragmentTitle = "";
    public View.OnClickListener titleListener;

    public BaseFragment() {
        // Required empty public constructor
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Activity activity = getActivity();
        if (activity != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden through the focused view's window token; with nothing
            // focused, nothing is hidden.
            if (activity.getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
