/*
 * Shows one job offer as a fixed list of rows in a RecyclerView: a requirements header, three
 * requirement rows, an info header, three info rows and, when the offer has a non-empty extern
 * url, a ninth row with a button that opens it. getItemCount and getItemViewType map each position
 * to a row kind, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder
 * fills that holder from the offer by position. The context captured while holders are created is
 * shared state that binding and the button's click handler read later.
 */
package com.pelnenia.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenia.R;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.JobOffer;

/**
 * Typed on CustomViewHolder so one adapter can hand out the content, header and url holders, which
 * onBindViewHolder casts back by view type.
 */
public class JobOfferRecyclerViewAdapter extends RecyclerView.Adapter<JobOfferRecyclerViewAdapter.CustomViewHolder>{
    /**
     * Null until the first holder is created; RecyclerView creates a holder before binding it, so
     * binding and clicks read a value that is already set.
     */
    Context mContext;
    PreferenceManager preferenceManager;
    /**
     * Must be non-null, since the item count and every view type lookup call its getters.
     */
    private JobOffer jobOffer;

    /**
     * The two header types share one layout but stay distinct types, so RecyclerView keeps their
     * recycled holders in separate pools.
     */
    private static final int TYPE_REQUIREMENTS_HEADER = 1;
    private static final int TYPE_CONTENT = 2;
    private static final int TYPE_INFO_HEADER = 3;
    private static final int TYPE_EXTERNURL_CONTENT = 4;

    public JobOfferRecyclerViewAdapter(JobOffer joboffer) {
        this.jobOffer = joboffer;
    }

    @Override
    public int getItemCount() {
        // This test must match the one in getItemViewType: if the count were 9 while slot 8
        // resolved to TYPE_CONTENT, that row would hit no case in the inner switch and keep
        // whatever a recycled row last showed. With an extern url of "", there are 8 rows,
        // positions 0 to 7.
        if (jobOffer.getExternurl() != null && !jobOffer.getExternurl().equals("")) {
            return 9;
        }
        return 8;
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull CustomViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull CustomViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        // The content layout is inflated first so both the content case and the fallback for an
        // unknown type can use it; the other cases inflate their own layout in its place.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.joboffer_content_item, parent, false);
        // Reassigned on every holder creation; binding uses it for string lookups and for starting
        // the link activity.
        mContext = parent.getContext();
        preferenceManager = new PreferenceManager(mContext);

        switch (type) {
            case TYPE_CONTENT:
                return new ContentViewHolder(view);
            case TYPE_REQUIREMENTS_HEADER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.joboffer_header_item, parent, false);
                return new HeaderViewHolder(view);
            case TYPE_INFO_HEADER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.joboffer_header_item, parent, false);
                return new HeaderViewHolder(view);
            case TYPE_EXTERNURL_CONTENT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.joboffer_externurl_item, parent, false);
                return new ExternUrlViewHolder(view);
        }
        return new ContentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, final int position) {
        // The type is taken from the position again, which matches the type the holder was created
        // for, so each cast below fits the holder.
        int type = getItemViewType(position);

        switch (type) {
            case TYPE_CONTENT:
                // Slots 0 and 4 never reach this switch, because getItemViewType gives them header
                // types. The title shows on every content row but slot 1, also in a recycled row.
                ((ContentViewHolder) holder).contentTitle.setVisibility(View.VISIBLE);
                switch (position) {
                    // Slot 1 sits directly under the requirements header and shows only the
                    // secondary requirements text, with its title hidden.
                    case 1:
                        ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
                        contentViewHolder.contentTitle.setVisibility(View.GONE);
                        contentViewHolder.contentDescription.setText(jobOffer.getSecondaryrequirements());
                        break;
                    case 2:
                        contentViewHolder = (ContentViewHolder) holder;
                        contentViewHolder.contentTitle.setText(mContext.getString(R.string.joboffer_studies_title));
                        contentViewHolder.contentDescription.setText(jobOffer.getMinstudies());
                        break;
                    case 3:
                        contentViewHolder = (ContentViewHolder) holder;
                        contentViewHolder.contentTitle.setText(mContext.getString(R.string.joboffer_experience_title));
                        contentViewHolder.contentDescription.setText(jobOffer.getExperience());
                        break;
                    case 5:
                        contentViewHolder = (ContentViewHolder) holder;
                        contentViewHolder.contentTitle.setText(mContext.getString(R.string.joboffer_salary_title));
                        contentViewHolder.contentDescription.setText(jobOffer.getSalary());
                        break;
                    case 6:
                        contentViewHolder = (ContentViewHolder) holder;
                        contentViewHolder.contentTitle.setText(mContext.getString(R.string.joboffer_workday_title));
                        contentViewHolder.contentDescription.setText(jobOffer.getWorkday());
                        break;
                    case 7:
                        contentViewHolder = (ContentViewHolder) holder;
                        contentViewHolder.contentTitle.setText(mContext.getString(R.string.joboffer_contracttype_title));
                        contentViewHolder.contentDescription.setText(jobOffer.getContracttype());
                        break;
                }
                break;
            case TYPE_REQUIREMENTS_HEADER:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.headerTitle.setText(mContext.getString(R.string.joboffer_requirements_header));
                break;
            case TYPE_INFO_HEADER:
                HeaderViewHolder infoViewHolder = (HeaderViewHolder) holder;
                infoViewHolder.headerTitle.setText(mContext.getString(R.string.joboffer_info_header));
                break;
            case TYPE_EXTERNURL_CONTENT:
                ExternUrlViewHolder externUrlViewHolder = (ExternUrlViewHolder) holder;
                // A new listener is set on every bind, replacing the one from a previous use of a
                // recycled holder; the url is read when the button is clicked, not when the row is
                // bound.
                externUrlViewHolder.urlButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ACTION_VIEW with the parsed url lets the system choose an app that can
                        // open it.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jobOffer.getExternurl()));
                        mContext.startActivity(intent);
                    }
                });
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Worked layout: 0 requirements header, 1 to 3 requirement rows, 4 info header, 5 to 7
        // info rows, 8 the url button.
        if (position == 0) {
            return TYPE_REQUIREMENTS_HEADER;
        }

        if (position == 4) {
            return TYPE_INFO_HEADER;
        }

        // Check is available extern url
        if (jobOffer.getExternurl() != null && !jobOffer.getExternurl().equals("")) {
            // Position 8 exists only when getItemCount returned 9, which uses the same url test.
            if (position == 8 ) {
                return TYPE_EXTERNURL_CONTENT;
            }
        }

        return TYPE_CONTENT;
    }

    /**
     * Row with a title and a description; slot 1 hides the title, and the bind step makes it
     * visible again for every other content slot.
     */
    public class ContentViewHolder extends CustomViewHolder {
        public TextView contentTitle;
        public TextView contentDescription;
        protected View mRootView;

        public ContentViewHolder(View rootView) {
            super(rootView);
            this.contentTitle = rootView.findViewById(R.id.content_title);
            this.contentDescription = rootView.findViewById(R.id.content_description);
            this.mRootView = rootView;
        }
    }

    public class HeaderViewHolder extends CustomViewHolder {
        public TextView headerTitle;
        protected View mRootView;

        public HeaderViewHolder(View rootView) {
            super(rootView);
            this.headerTitle = rootView.findViewById(R.id.header_title);
            this.mRootView = rootView;
        }
    }

    public class ExternUrlViewHolder extends CustomViewHolder {
        public Button urlButton;
        protected View mRootView;

        public ExternUrlViewHolder(View rootView) {
            super(rootView);
            this.urlButton = rootView.findViewById(R.id.externurl_button);
            this.mRootView = rootView;
        }
    }

    /**
     * Common base for the three row holders, adding nothing to RecyclerView.ViewHolder beyond
     * giving them one shared type.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        public CustomViewHolder(View itemView) {
            super(itemView);
        }

    }

}
