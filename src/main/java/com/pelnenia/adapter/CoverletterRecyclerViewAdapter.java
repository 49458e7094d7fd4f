/*
 * Shows a list of cover letters, one row per item, with the cover letter's name next to a radio
 * button. onCreateViewHolder inflates each row and records the parent's context. onBindViewHolder
 * fills the row and stores the cover letter's id as the row view's tag. Its click listener later
 * uses that context to find the fragment in frame_layout and copy the item's content into that
 * fragment's text field. No holder can be created before the RecyclerView asks for one, so
 * mContext is set before any click can happen.
 */
package com.pelnenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenia.R;
import com.pelnenia.activity.MainActivity;
import com.pelnenia.fragment.search.CoverLetterFragment;
import com.pelnenia.model.Coverletter;

import java.util.List;

public class CoverletterRecyclerViewAdapter extends RecyclerView.Adapter<CoverletterRecyclerViewAdapter.ViewHolder> {
    /**
     * Kept as the reference given to the constructor; getItemCount and onBindViewHolder read it on
     * every call, so later changes to the list only show once the adapter is notified.
     */
    private List<Coverletter> coverletterList;

    /**
     * Null until the first onCreateViewHolder; the radio listener casts it to MainActivity.
     */
    Context mContext;

    public CoverletterRecyclerViewAdapter(List<Coverletter> coverletterList) {
        this.coverletterList = coverletterList;
    }

    public int getItemCount() {
        return coverletterList.size();
    }

    /**
     * Caches the row's child views once, so binding does not search the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView coverletterName;
        public AppCompatRadioButton coverletterRadio;
        protected View mRootView;

        public ViewHolder(View v) {
            super(v);
            coverletterName = (TextView) v.findViewById(R.id.coverletter_name);
            coverletterRadio = (AppCompatRadioButton) v.findViewById(R.id.coverletter_radio);
            // Kept so onBindViewHolder can put the cover letter id on the whole row as its tag.
            mRootView = v;
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.coverletter_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        // Captured here because the click listener has no parent of its own to ask for a context.
        mContext = parent.getContext();
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the anonymous listener below can capture this row's item.
        final Coverletter item = coverletterList.get(position);
        holder.coverletterName.setText(item.getName());
        // The id is readable from the row view through getTag().
        holder.mRootView.setTag(item.getIdCoverletter());

        // A new listener is set on every bind, so a recycled holder drops the item it showed
        // before.
        holder.coverletterRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast expects a MainActivity host whose frame_layout currently holds a
                // CoverLetterFragment; the item's content is written into that fragment's public
                // edit text.
                CoverLetterFragment fragment = (CoverLetterFragment)((MainActivity)mContext).getSupportFragmentManager().findFragmentById(R.id.frame_layout);
                fragment.coverletterEdittext.setText(item.getContent());
            }
        });
    }
}
