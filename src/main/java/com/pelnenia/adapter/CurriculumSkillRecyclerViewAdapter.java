/*
 * Shows a single-row form with one editable field for a skill name. onCreateViewHolder always
 * inflates the shared experience item layout and records the RecyclerView and context.
 * onBindViewHolder then sets the skill title and hint and clears the field. No value is prefilled,
 * so each bind empties what the field showed.
 */
package com.pelnenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenia.R;
import com.pelnenia.manager.PreferenceManager;

/**
 * Every position maps to the one item type, so the cast in onBindViewHolder always matches.
 */
public class CurriculumSkillRecyclerViewAdapter extends RecyclerView.Adapter<CurriculumSkillRecyclerViewAdapter.CustomViewHolder> {

    Context mContext;
    PreferenceManager preferenceManager;
    /**
     * Taken from the parent in onCreateViewHolder; null before the first holder is created.
     */
    RecyclerView rv;

    public CurriculumSkillRecyclerViewAdapter() {
    }

    private static final int TYPE_SKILL_ITEM = 0;

    /**
     * Always exactly one row.
     */
    public int getItemCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_SKILL_ITEM;
    }

    /**
     * A base holder type kept so the adapter's generic type can cover the item holder.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder{
        public CustomViewHolder(View v) {
            super(v);
        }
    }

    public class ItemViewHolder extends CustomViewHolder {
        public TextView itemTitle;
        public EditText itemContent;
        protected View mRootView;

        public ItemViewHolder(View v) {
            super(v);
            itemTitle = (TextView) v.findViewById(R.id.item_title);
            itemContent = (EditText) v.findViewById(R.id.item_content);
            mRootView = v;
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull CustomViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull CustomViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    /**
     * The only view type is the item type, so viewType is not consulted and the experience item
     * layout is always used.
     */
    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        rv = (RecyclerView)parent;

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.curriculum_experience_item, parent, false);

        mContext = parent.getContext();
        // A new PreferenceManager is built each time a holder is created, using the parent's
        // context.
        preferenceManager = new PreferenceManager(mContext);

        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        // Always empty, so rebinding the row replaces whatever was typed into it with an empty
        // field.
        String content = "";
        // Read from resources through the context saved in onCreateViewHolder, which always runs
        // before this bind.
        String title = mContext.getString(R.string.curriculum_skill_name);

        ((ItemViewHolder)holder).itemTitle.setText(title);
        ((ItemViewHolder)holder).itemContent.setText(content);
        ((ItemViewHolder)holder).itemContent.setHint(R.string.skill_hint);
    }
}
