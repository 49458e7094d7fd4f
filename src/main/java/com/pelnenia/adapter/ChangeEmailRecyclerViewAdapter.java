/*
 * Presents a one-row form for entering a new email address: a title above an editable field
 * prefilled from preferences. onCreateViewHolder captures the context, a PreferenceManager and the
 * hosting RecyclerView before building the holder, and onBindViewHolder reads the stored value
 * through that manager, so holder creation must come before any bind. There is a single view type
 * and every holder is an ItemViewHolder, which lets the bind cast from CustomViewHolder.
 */
package com.pelnenia.adapter;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenia.R;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.manager.PreferenceManager;

public class ChangeEmailRecyclerViewAdapter extends RecyclerView.Adapter<ChangeEmailRecyclerViewAdapter.CustomViewHolder> {

    Context mContext;
    PreferenceManager preferenceManager;

    RecyclerView rv;

    public ChangeEmailRecyclerViewAdapter() {

    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public void onViewDetachedFromWindow(CustomViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(CustomViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // RecyclerView passes itself as the parent here, so the cast holds.
        this.rv = (RecyclerView) parent;

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.curriculum_experience_item, parent, false);

        mContext = parent.getContext();
        preferenceManager = new PreferenceManager(mContext);

        // the holder reads mContext, so it is created after mContext is set
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {

        String title = "";
        String content = "";

        switch (position) {
            case 0:
                title = "NUEVO EMAIL";
                // The field starts from the value stored under K_PREFERENCES_KEY_NICK instead of
                // empty.
                content = preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_NICK);
                break;
        }

        // This cast works because onCreateViewHolder only ever returns an ItemViewHolder.
        ItemViewHolder ivh = (ItemViewHolder) holder;
        ivh.itemTitle.setText(title);
        ivh.itemContent.setText(content);

    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Non-static inner class, so it reads the adapter's mContext; Context.getColor needs API level
     * 23 or later.
     */
    public class ItemViewHolder extends CustomViewHolder {

        protected View mRootView;

        public TextView itemTitle;
        public EditText itemContent;


        public ItemViewHolder(View itemView) {
            super(itemView);

            itemTitle = (TextView) itemView.findViewById(R.id.item_title);
            itemTitle.setTextColor(mContext.getColor(R.color.colorPrimaryBlue));
            itemContent = (EditText) itemView.findViewById(R.id.item_content);
            // The email variation asks the keyboard for an address layout; it does not check the
            // text entered.
            itemContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

            this.mRootView = itemView;
        }
    }

    /**
     * Common base type named in the adapter's generic signature; it adds nothing to
     * RecyclerView.ViewHolder.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {

        public CustomViewHolder(View itemView) {
            super(itemView);


        }
    }

}
