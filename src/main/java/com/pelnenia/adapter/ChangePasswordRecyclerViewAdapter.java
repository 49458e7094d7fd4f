/*
 * Presents a two-row form for changing a password: the current password first, then the new one,
 * each a title over a masked, empty field with a hint. onCreateViewHolder captures the context, a
 * PreferenceManager and the hosting RecyclerView before building an ItemViewHolder, and
 * onBindViewHolder fills title and hint by position, casting each holder to ItemViewHolder.
 */
package com.pelnenia.adapter;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenia.R;
import com.pelnenia.manager.PreferenceManager;

public class ChangePasswordRecyclerViewAdapter extends RecyclerView.Adapter<ChangePasswordRecyclerViewAdapter.CustomViewHolder> {


    Context mContext;
    PreferenceManager preferenceManager;

    RecyclerView rv;


    public ChangePasswordRecyclerViewAdapter() {

    }

    @Override
    public int getItemCount() {
        // Fixed at two rows, matching the two cases bound below.
        return 2;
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
        String hint = "";

        // Position 0 is the current password and 1 the new one; any other position would get an
        // empty title and hint.
        switch (position) {
            case 0:
                title = "CONTRASEÑA ACTUAL";
                hint = "Introduce la contraseña actual";
                break;
            case 1:
                title = "NUEVA CONTRASEÑA";
                hint = "Introduce la nueva contraseña";
                break;
        }

        ItemViewHolder ivh = (ItemViewHolder) holder;
        ivh.itemTitle.setText(title);
        // Clearing on every bind keeps a recycled field from showing text typed into the other
        // row, but also drops what was typed whenever the row is rebound.
        ivh.itemContent.setText("");
        ivh.itemContent.setHint(hint);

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
            // Masks typed characters as dots without changing the field's input type.
            itemContent.setTransformationMethod(PasswordTransformationMethod.getInstance());

            this.mRootView = itemView;
        }
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        public CustomViewHolder(View itemView) {
            super(itemView);


        }
    }

}
