/*
 * Shows the status timeline of one candidature as a list of bubbles, one per history entry, or a
 * single "received" bubble when the history is empty. getItemCount and onBindViewHolder both
 * branch on whether the history is empty, so the placeholder row at position 0 appears exactly
 * when there are no entries. Each bound entry is either a highlight event (negative number) with
 * white text, or a status change numbered 1 to 6 whose icon and bubble take a "current" variant
 * when it is the last entry. The candidature is held for the adapter's life, and its history list
 * is read again on every count and bind.
 */
package com.pelnenia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenia.R;
import com.pelnenia.model.Candidature;
import com.pelnenia.model.CandidatureHistory;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CandidatureHistoryRecyclerViewAdapter extends RecyclerView.Adapter<CandidatureHistoryRecyclerViewAdapter.ViewHolder> {

    Context mContext;
    /**
     * The candidature whose history is listed; it and its history must be non-null, as every count
     * and bind calls getHistory().
     */
    private Candidature candidature;

    public CandidatureHistoryRecyclerViewAdapter(Candidature candidature) {
        this.candidature = candidature;
    }

    @Override
    public int getItemCount() {
        // An empty history still yields one row, the placeholder bound in onBindViewHolder's else
        // branch; with three entries the count is 3.
        if (candidature.getHistory().size() > 0)
            return candidature.getHistory().size();
        return 1;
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
        // attachToRoot is false because RecyclerView adds the row view to the list itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.candidature_history_item, parent, false);
        ViewHolder vh = new ViewHolder(view);
        mContext = parent.getContext();

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        String title = "";
        Integer icon = 0;
        Integer background = 0;

        // Same test as getItemCount, so with an empty history only position 0 exists and it always
        // reaches the else branch.
        if (candidature.getHistory().size() > 0) {

            CandidatureHistory ch = candidature.getHistory().get(position);

            // A negative number marks the candidature being highlighted rather than a status
            // change; this row uses white text and the highlight icon and bubble, with no
            // last-entry variant.
            if (ch.getNumber() < 0) {

                title = "Has destacado tu candidatura";
                holder.candidatureHistoryTitle.setText(title);
                holder.candidatureHistoryTitle.setTextColor(Color.WHITE);
                icon = R.drawable.candidature_history_destacado;
                holder.candidatureHistoryIcon.setImageResource(icon);

                // Appending "000" to the date's text multiplies it by 1000, turning a seconds
                // value into the milliseconds Date expects: 1500000000 becomes 1500000000000. The
                // date text must be all digits or Long.valueOf throws NumberFormatException.
                long dv = Long.valueOf(ch.getDate() + "000");
                // Formats in the device's default time zone and locale, so the day shown depends
                // on the device's settings.
                SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                Date dateDate = new Date(dv);
                String dateStr = df.format(dateDate);
                holder.candidatureHistoryDate.setText(dateStr);
                background = R.drawable.candidature_history_globo_destacado;
                holder.candidatureHistoryBackground.setBackgroundResource(background);

            } else {

                // Only numbers 1 to 6 are matched; any other leaves state empty and passes 0 to
                // the image and background setters, giving the title "Han  tu candidatura".
                String state = "";

                switch (ch.getNumber()) {

                    case 1:
                        state = "recibido";
                        // The last entry is the candidature's latest status, so it gets the
                        // _current icon and bubble; with four entries only position 3 does. The
                        // same test repeats in every case below.
                        if (position == candidature.getHistory().size() - 1) {
                            icon = R.drawable.candidature_history_recibido_current;
                            background = R.drawable.candidature_history_globo_current;
                        } else {
                            icon = R.drawable.candidature_history_recibido;
                            background = R.drawable.candidature_history_globo;
                        }
                        break;
                    case 2:
                        state = "leído";
                        if (position == candidature.getHistory().size() - 1) {
                            icon = R.drawable.candidature_history_leido_current;
                            background = R.drawable.candidature_history_globo_current;
                        } else {
                            icon = R.drawable.candidature_history_leido;
                            background = R.drawable.candidature_history_globo;
                        }
                        break;
                    case 3:
                        state = "preseleccionado";
                        if (position == candidature.getHistory().size() - 1) {
                            icon = R.drawable.candidature_history_preseleccionado_current;
                            background = R.drawable.candidature_history_globo_current;
                        } else {
                            icon = R.drawable.candidature_history_preseleccionado;
                            background = R.drawable.candidature_history_globo;
                        }
                        break;
                    case 4:
                        state = "seleccionado";
                        if (position == candidature.getHistory().size() - 1) {
                            icon = R.drawable.candidature_history_seleccionado_current;
                            background = R.drawable.candidature_history_globo_current;
                        } else {
                            icon = R.drawable.candidature_history_seleccionado;
                            background = R.drawable.candidature_history_globo;
                        }
                        break;
                    case 5:
                        state = "desestimado";
                        if (position == candidature.getHistory().size() - 1) {
                            icon = R.drawable.candidature_history_desestimado_current;
                            background = R.drawable.candidature_history_globo_current;
                        } else {
                            icon = R.drawable.candidature_history_desestimado;
                            background = R.drawable.candidature_history_globo;
                        }
                        break;
                    case 6:
                        state = "cerrado";
                        if (position == candidature.getHistory().size() - 1) {
                            icon = R.drawable.candidature_history_cerrado_current;
                            background = R.drawable.candidature_history_globo_current;
                        } else {
                            icon = R.drawable.candidature_history_cerrado;
                            background = R.drawable.candidature_history_globo;
                        }
                        break;
                }

                // All status cases share this title template and the dark blue colour, which also
                // replaces the white a recycled highlight row would carry.
                title = "Han " + state + " tu candidatura";
                holder.candidatureHistoryTitle.setText(title);
                holder.candidatureHistoryTitle.setTextColor(Color.parseColor("#004663"));

                long dv = Long.valueOf(ch.getDate() + "000");
                SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                Date dateDate = new Date(dv);
                String dateStr = df.format(dateDate);
                holder.candidatureHistoryDate.setText(dateStr);

                holder.candidatureHistoryIcon.setImageResource(icon);
                holder.candidatureHistoryBackground.setBackgroundResource(background);

            }
        } else {


            // Placeholder for an empty history: shown as received and as the current entry, with
            // the candidature's own date set as text, without the seconds conversion used above.
            title = "Han recibido tu candidatura";
            holder.candidatureHistoryTitle.setText(title);

            icon = R.drawable.candidature_history_recibido_current;
            holder.candidatureHistoryIcon.setImageResource(icon);

            holder.candidatureHistoryDate.setText(candidature.getDate());

            background = R.drawable.candidature_history_globo_current;
            holder.candidatureHistoryBackground.setBackgroundResource(background);

        }

    }

    /**
     * Looks up the four row views once per inflated row, so binding never searches the layout
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        protected View mRootView;

        public TextView candidatureHistoryTitle;
        public TextView candidatureHistoryDate;
        public ImageView candidatureHistoryIcon;
        public RelativeLayout candidatureHistoryBackground;


        public ViewHolder(View view) {
            super(view);

            candidatureHistoryIcon = (ImageView) view.findViewById(R.id.candidature_history_icon);
            candidatureHistoryBackground  = (RelativeLayout) view.findViewById(R.id.candidature_history_background);
            candidatureHistoryDate = (TextView) view.findViewById(R.id.candidature_history_date);
            candidatureHistoryTitle = (TextView) view.findViewById(R.id.candidature_history_title);

            mRootView = view;
        }
    }
}
