/*
 * Builds the top bar that sits over the fragment in frame_layout, and sets it up again on every
 * resume to match whichever fragment is there at that moment. onCreateView inflates the layout and
 * keeps references to the back button, title, right-hand option button and tooltip. onResume calls
 * configureAppBar. That method reads the back stack depth, copies the title and title click
 * listener from the current BaseFragment, and chooses the right option's icon and action by the
 * current fragment's type. The back button and two of the option actions push onto or pop from the
 * activity's back stack, so the bar's next setup depends on those transactions.
 */
package com.pelnenia.fragment.appbar;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnenia.R;
import com.pelnenia.activity.MainActivity;
import com.pelnenia.fragment.BaseFragment;
import com.pelnenia.fragment.candidaturas.CandidaturesFragment;
import com.pelnenia.fragment.search.FavoriteOffersFragment;
import com.pelnenia.fragment.search.FilterOffersFragment;
import com.pelnenia.fragment.search.SearchFragment;
import com.pelnenia.fragment.search.SearchJobOffersFragment;
import com.pelnenia.manager.PreferenceManager;

public class AppBarFragment extends Fragment {

    /**
     * Created in onCreateView and read in configureAppBar, so configureAppBar relies on
     * onCreateView having run first; it holds the flag recording whether the filter tooltip has
     * been shown.
     */
    PreferenceManager pm;

    ImageButton backButton;
    /**
     * configureAppBar overwrites this text on every resume, so text set from elsewhere lasts only
     * until the next resume.
     */
    public TextView barTitle;
    ImageButton optionRight1;
    RelativeLayout tooltip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.appbar, container, false);

        backButton = view.findViewById(R.id.toolbar_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // popBackStackImmediate does nothing and returns false on an empty stack;
                // configureAppBar hides this button at depth zero.
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });

        barTitle = view.findViewById(R.id.toolbar_title);
        optionRight1 = view.findViewById(R.id.toolbar_option_right_1);

        tooltip = view.findViewById(R.id.tooltip);

        pm = new PreferenceManager(getContext());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        configureAppBar();
    }

    private void configureAppBar() {
        // The button shows only when there is something to pop. At depth 0 it is GONE; once the
        // favorites or filter screen is pushed (depth 1 or more), it is VISIBLE.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }

        // The cast expects whatever occupies frame_layout to extend BaseFragment. A null result,
        // meaning an empty container, leaves the earlier title text in place.
        BaseFragment baseFragment = (BaseFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.frame_layout);

        if (baseFragment != null) {
            barTitle.setText(baseFragment.fragmentTitle);
            // Only a non-null titleListener replaces the title's click listener; otherwise the
            // listener already attached stays.
            if (baseFragment.titleListener != null) {
                barTitle.setOnClickListener(baseFragment.titleListener);
            }
        }

        // Hidden first on every resume, so the tooltip appears only in the search branch below,
        // and there only once.
        tooltip.setVisibility(View.GONE);

        // Each branch tests the type of the fragment in frame_layout. If none matches,
        // optionRight1 keeps the visibility, icon and listener it already had.
        if (getActivity().getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof SearchFragment) {
            optionRight1.setVisibility(View.VISIBLE);
            optionRight1.setImageResource(R.drawable.favoritos);
            optionRight1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FavoriteOffersFragment favoriteOffersFragment = new FavoriteOffersFragment();
                    FragmentManager fragmentManager = ((MainActivity) getContext()).getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.frame_layout, favoriteOffersFragment);
                    // Adding to the back stack raises the depth above zero, so on the next resume
                    // this bar shows its back button, and pressing it pops back to the search
                    // screen.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });

            // Makes the tooltip a one-time hint: after the first display saves true under this
            // key, later resumes on the search screen skip it.
            boolean isShowedFilterTooltip = pm.getBooleanValue("IS_FILTER_TOOLTIP_SHOWED");

            if (!isShowedFilterTooltip) {
                tooltip.setVisibility(View.VISIBLE);
                // Hidden again after 5 seconds, which hideDelayed turns into 5000 ms.
                hideDelayed(tooltip, 5);
                pm.saveBooleanValue("IS_FILTER_TOOLTIP_SHOWED", true);
            }
        } else if (getActivity().getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof CandidaturesFragment) {
            optionRight1.setVisibility(View.VISIBLE);
            optionRight1.setImageResource(R.drawable.more);
            optionRight1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The fragment is looked up at click time, not captured during setup, so the
                    // toggle goes to whichever CandidaturesFragment is in the container when the
                    // button is tapped.
                    CandidaturesFragment candidaturesFragment = (CandidaturesFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.frame_layout);
                    candidaturesFragment.toggleCandidaturesFilter(optionRight1);
                }
            });
        } else if (getActivity().getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof SearchJobOffersFragment) {
            optionRight1.setVisibility(View.VISIBLE);
            optionRight1.setImageResource(R.drawable.filtros);
            optionRight1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FilterOffersFragment filterOffersFragment = new FilterOffersFragment();
                    FragmentManager fragmentManager = ((MainActivity) getContext()).getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.frame_layout, filterOffersFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });
        } else if (getActivity().getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof FilterOffersFragment) {
            optionRight1.setVisibility(View.VISIBLE);
            optionRight1.setImageResource(R.drawable.filtros);
            optionRight1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pops only the top entry, returning to the screen that opened the filter.
                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                }
            });

            // In the filter screen the back button becomes a search icon. It pops the whole back
            // stack.
            backButton.setImageDrawable(getResources().getDrawable(R.drawable.lupa));
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null name with POP_BACK_STACK_INCLUSIVE empties the whole back stack at
                    // once; for example, a depth of 2 drops straight to 0.
                    getActivity().getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            });
        }
    }

    /**
     * Posts a one-shot Runnable to a Handler on the calling thread's looper. numSeconds is
     * converted to milliseconds, so 5 gives 5000. The view is set GONE when the delay ends,
     * whatever its state by then.
     */
    private void hideDelayed(final View layout, int numSeconds) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                layout.setVisibility(View.GONE);
            }
        }, numSeconds * 1000);
    }

}
