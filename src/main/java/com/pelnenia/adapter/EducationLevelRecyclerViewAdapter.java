/*
 * Lists education levels in a RecyclerView using the profession item layout, and reports a tapped
 * level to the hosting context. The context is cast to EducationLevelInterface when a holder is
 * created, so a host that does not implement it makes onCreateViewHolder throw ClassCastException.
 */
package com.pelnenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenia.R;
import com.pelnenia.interfaces.EducationLevelInterface;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.EducationLevel;

import java.util.List;

public class EducationLevelRecyclerViewAdapter extends RecyclerView.Adapter<EducationLevelRecyclerViewAdapter.ViewHolder> {

    /**
     * Counts the list passed to the constructor, which is kept by reference, not copied.
     */
    public int getItemCount() {
        return educationLevelList.size();
    }

    private List<EducationLevel> educationLevelList;
    PreferenceManager preferenceManager;
    Context mContext;
    /**
     * Assigned with the context in onCreateViewHolder and null until the first holder exists; each
     * click calls onEducationLevelSelected on it.
     */
    EducationLevelInterface eli;

    public EducationLevelRecyclerViewAdapter(List<EducationLevel> educationLevelList) {
        this.educationLevelList = educationLevelList;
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
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.profession_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        mContext = parent.getContext();
        // Reassigned on every holder creation from the same parent context, so all rows report to
        // the same host.
        eli = (EducationLevelInterface) mContext;
        preferenceManager = new PreferenceManager(mContext);
        return viewHolder;
    }

    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final EducationLevel educationLevel = educationLevelList.get(position);
        holder.educationLevelTitle.setText(educationLevel.getName());
        // The root view's tag carries the level id, so code holding only the row view can tell
        // which level it shows.
        holder.mRootView.setTag(educationLevel.getLevelId());
        // The listener captures the level bound at this position, and each rebind replaces it, so
        // a recycled row reports its current level.
        holder.mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eli.onEducationLevelSelected(educationLevel);
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView educationLevelTitle;
        protected View mRootView;

        public ViewHolder(View view) {
            super(view);
            this.educationLevelTitle = view.findViewById(R.id.profession_title);
            mRootView = view;
        }
    }
}
