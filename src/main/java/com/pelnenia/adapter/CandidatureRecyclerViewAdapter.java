/*
 * Lists a user's candidatures, one row each with offer title, company, a status label, the sign-up
 * date, a badge counting changes and a highlight area. Each bind resets the views it touches from
 * the candidature at that position, since holders are recycled. Tapping a row replaces the main
 * frame with a detail fragment for that candidature; tapping the highlight button starts a
 * purchase through the shared billing listener. The context captured when a holder is created must
 * be a MainActivity for row taps to work, as the click handler casts it.
 */
package com.pelnenia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenia.R;
import com.pelnenia.activity.MainActivity;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.fragment.candidaturas.CandidatureDetailFragment;
import com.pelnenia.model.Candidature;

import java.util.List;

public class CandidatureRecyclerViewAdapter extends RecyclerView.Adapter<CandidatureRecyclerViewAdapter.ViewHolder> {

    Context mContext;
    /**
     * Backing list, kept as the reference passed in, so later changes to it show only after a
     * notify call.
     */
    private List<Candidature> candidatureList;

    public CandidatureRecyclerViewAdapter(List<Candidature> candidatureList) {
        this.candidatureList = candidatureList;
    }

    @Override
    public int getItemCount() {
        return this.candidatureList.size();
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.candidature_item, parent, false);
        ViewHolder vh = new ViewHolder(view);
        // Stored for the row click listener, which casts it to MainActivity to reach the fragment
        // manager.
        mContext = parent.getContext();
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // final so the click listeners below capture this position's candidature, not whichever
        // one the holder is rebound to later.
        final Candidature candidature = candidatureList.get(position);

        // A candidature may have no job offer, and then title and company are emptied, so a
        // recycled holder does not keep another candidature's.
        if (candidature.getJobOffer() != null) {
            holder.candidatureTitle.setText((candidature.getJobOffer().getTitle()));
            holder.candidatureCompany.setText(candidature.getJobOffer().getCompanyname());
        } else {
            holder.candidatureTitle.setText("");
            holder.candidatureCompany.setText("");
        }

        String state = "";
        // getState() must not return null. Server states are shown in feminine form. An unmatched
        // state leaves the label empty.
        // The label starts with the default colour of the row's texts (the date's), so a recycled
        // holder does not keep the red of a dismissed candidature.
        holder.candidatureState.setTextColor(holder.candidatureDate.getTextColors());
        if (candidature.getState().equals("Recibido")) {
            state = "Recibida";
        } else if (candidature.getState().equals("Leído")) {
            state = "Leída";
        } else if (candidature.getState().equals("Preseleccionado")) {
            state = "Preseleccionada";
        } else if (candidature.getState().equals("Seleccionado")) {
            state = "Seleccionada";
        } else if (candidature.getState().equals("Desestimado")) {
            holder.candidatureState.setTextColor(Color.parseColor("#C61B1B"));
            state = "Desestimada";
        } else if (candidature.getState().equals("Proceso Cerrado")) {
            state = "Cerrada";
        }

        holder.candidatureState.setText(state);

        // The date text is shown exactly as received, after a fixed prefix.
        holder.candidatureDate.setText("Inscrito el " + candidature.getDate());

        // The badge appears only for a positive change count; zero or less hides it and frees its
        // space with GONE.
        if (candidature.getNumChanges() > 0) {
            holder.candidatureBadgeLayout.setVisibility(View.VISIBLE);
            holder.candidatureBadgeText.setText(candidature.getNumChanges() + "");
        } else
            holder.candidatureBadgeLayout.setVisibility(View.GONE);

        // The highlight area shows if the candidature is highlighted, can be highlighted or is
        // premium: flags 0, 1, 0 show it with the buy button, while 1, 0, 0 or 0, 0, 1 show the
        // highlighted image instead.
        if (candidature.isHighlighted() > 0 || candidature.canBeHighlighted() > 0 ||  candidature.getIspremium() > 0) {

            holder.candidatureHighlightLayout.setVisibility(View.VISIBLE);
            if (candidature.isHighlighted() > 0 || candidature.getIspremium() > 0) {
                holder.candidatureHighlightButton.setVisibility((View.GONE));
                holder.candidatureHighlightedImage.setVisibility(View.VISIBLE);
            } else {
                holder.candidatureHighlightButton.setVisibility(View.VISIBLE);
                holder.candidatureHighlightedImage.setVisibility(View.GONE);
                // Set on every bind so a recycled button buys for this row's candidature id;
                // AppConstants.billingListener must be assigned before the tap.
                holder.candidatureHighlightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppConstants.billingListener.purchaseOffer(candidature.getId());
                    }
                });
            }
        } else
            holder.candidatureHighlightLayout.setVisibility(View.GONE);

        // Opens the detail screen: the new fragment replaces whatever is in frame_layout and the
        // transaction goes on the back stack, so Back returns to this list.
        holder.mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CandidatureDetailFragment candidatureDetailFragment = new CandidatureDetailFragment();
                FragmentTransaction ft = ((MainActivity) mContext).getSupportFragmentManager().beginTransaction();
                candidatureDetailFragment.setCandidature(candidature);
                ft.replace(R.id.frame_layout, candidatureDetailFragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

    }

    /**
     * Caches the row's views; mRootView is the whole row, which takes the detail click.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        protected View mRootView;

        public TextView candidatureTitle;
        public TextView candidatureState;
        public TextView candidatureCompany;
        public TextView candidatureDate;
        public RelativeLayout candidatureBadgeLayout;
        public TextView candidatureBadgeText;
        public RelativeLayout candidatureHighlightLayout;
        public ImageButton candidatureHighlightButton;
        public ImageView candidatureHighlightedImage;


        public ViewHolder(View view) {
            super(view);

            candidatureTitle = (TextView) view.findViewById(R.id.candidature_title);
            candidatureState = (TextView) view.findViewById(R.id.candidature_state);
            candidatureCompany = (TextView) view.findViewById(R.id.candidature_company);
            candidatureDate = (TextView) view.findViewById(R.id.candidature_date);
            candidatureBadgeLayout = (RelativeLayout) view.findViewById(R.id.candidature_badge_view);
            candidatureBadgeText = (TextView) view.findViewById(R.id.candidature_badge_text);
            candidatureHighlightLayout = (RelativeLayout) view.findViewById(R.id.candidature_highlight_layout);
            candidatureHighlightButton = (ImageButton) view.findViewById(R.id.candidature_highlight_button);
            candidatureHighlightedImage = (ImageView) view.findViewById(R.id.candidature_highlighted_image);

            mRootView = view;
        }
    }
}
