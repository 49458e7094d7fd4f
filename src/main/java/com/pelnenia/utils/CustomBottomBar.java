/*
 * Bottom bar from the roughike BottomBar library whose two constructors both make tab badges stay
 * visible even while their tab is selected.
 */
package com.pelnenia.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.roughike.bottombar.BottomBar;

public class CustomBottomBar extends BottomBar {

    public CustomBottomBar(Context context) {
        super(context);
        setBadgesHideWhenActive(false);
    }

    /**
     * Two-argument constructor used by Android's layout inflater for views declared in XML.
     */
    public CustomBottomBar(Context context, AttributeSet attr) {
        super(context, attr);
        setBadgesHideWhenActive(false);
    }



}
