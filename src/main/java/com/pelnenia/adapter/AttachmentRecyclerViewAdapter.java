/*
 * Shows attachments as rows with a file-type icon and lets the user select several of them.
 * Selection is not kept in the adapter: it lives in the selectedArrayAttachments list of the
 * AttachmentFragment currently in frame_layout, which holds attachment ids as strings. Binding
 * reads that list to colour each row. A click toggles the id in the list, recolours the row and
 * sets the fragment's add button text according to whether anything is selected.
 */
package com.pelnenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenia.R;
import com.pelnenia.activity.MainActivity;
import com.pelnenia.fragment.search.AttachmentFragment;
import com.pelnenia.model.Attachment;

import java.util.List;

public class AttachmentRecyclerViewAdapter
        extends RecyclerView.Adapter<AttachmentRecyclerViewAdapter.ViewHolder> {

    AttachmentFragment attachmentFragment;
    Context mContext;
    private List<Attachment> attachmentList;

    public AttachmentRecyclerViewAdapter(List<Attachment> attachmentList) {
        this.attachmentList = attachmentList;
    }

    @Override
    public int getItemCount() {
        return attachmentList.size();
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
     }

    @NonNull
    @Override
    public AttachmentRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.attachment_item, parent, false);
        AttachmentRecyclerViewAdapter.ViewHolder vh = new AttachmentRecyclerViewAdapter.ViewHolder(v);

        this.mContext = parent.getContext();
        // Whatever fragment fills frame_layout when a row is created is cast to
        // AttachmentFragment, so this adapter works only inside that fragment on MainActivity. The
        // lookup repeats for each new holder.
        attachmentFragment = (AttachmentFragment)
                ((MainActivity) mContext).getSupportFragmentManager().findFragmentById(R.id.frame_layout);

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull final AttachmentRecyclerViewAdapter.ViewHolder holder, int position) {
        final Attachment attachment = this.attachmentList.get(position);
        // The row view's tag holds the attachment id as an Integer.
        holder.mRootView.setTag(Integer.valueOf(attachment.getIdAttachment()));
        holder.attachmentTitle.setText(attachment.getName());
        // The name must not be null. The extension is the text after the last dot and is compared
        // case-sensitively: "cv.pdf" gives "pdf", "a.tar.gz" gives "gz" and "cv.PDF" gives "PDF".
        // A name without a dot, where lastIndexOf returns -1, gives the whole name. Both of the
        // last two cases fall through to the generic icon.
        String extension = attachment.getName().substring(attachment.getName().lastIndexOf('.') + 1);
        if (extension == null) {
            holder.attachmentImage.setImageDrawable(this.mContext.getDrawable(R.drawable.adjunto_otro));
        } else {
            // Each known extension picks its own drawable, with doc/docx and xls/xlsx sharing one.
            // Anything else, such as jpeg or png, takes adjunto_otro.
            if (extension.equals("doc") || extension.equals("docx")) {
                holder.attachmentImage.setImageDrawable(this.mContext.getDrawable(R.drawable.adjunto_doc));
            } else if (extension.equals("gif")) {
                holder.attachmentImage.setImageDrawable(this.mContext.getDrawable(R.drawable.adjunto_gif));
            } else if (extension.equals("html")) {
                holder.attachmentImage.setImageDrawable(this.mContext.getDrawable(R.drawable.adjunto_html));
            } else if (extension.equals("jpg")) {
                holder.attachmentImage.setImageDrawable(this.mContext.getDrawable(R.drawable.adjunto_jpg));
            } else if (extension.equals("odt")) {
                holder.attachmentImage.setImageDrawable(this.mContext.getDrawable(R.drawable.adjunto_odt));
            } else if (extension.equals("pdf")) {
                holder.attachmentImage.setImageDrawable(this.mContext.getDrawable(R.drawable.adjunto_pdf));
            } else if (extension.equals("pps")) {
                holder.attachmentImage.setImageDrawable(this.mContext.getDrawable(R.drawable.adjunto_pps));
            } else if (extension.equals("ppt")) {
                holder.attachmentImage.setImageDrawable(this.mContext.getDrawable(R.drawable.adjunto_ppt));
            } else if (extension.equals("rtf")) {
                holder.attachmentImage.setImageDrawable(this.mContext.getDrawable(R.drawable.adjunto_rtf));
            } else if (extension.equals("tiff")) {
                holder.attachmentImage.setImageDrawable(this.mContext.getDrawable(R.drawable.adjunto_tiff));
            } else if (extension.equals("xls") || extension.equals("xlsx")) {
                holder.attachmentImage.setImageDrawable(this.mContext.getDrawable(R.drawable.adjunto_xls));
            } else if (extension.equals("txt")) {
                holder.attachmentImage.setImageDrawable(this.mContext.getDrawable(R.drawable.adjunto_txt));
            } else {
                holder.attachmentImage.setImageDrawable(this.mContext.getDrawable(R.drawable.adjunto_otro));
            }
        }
        // The background follows the selection, also in a recycled row.
        if (attachmentFragment.selectedArrayAttachments.contains(String.valueOf(attachment.getIdAttachment()))) {
            holder.attachmentImageLayout.setBackgroundColor(mContext.getColor(R.color.attachment_selected));
        } else {
            holder.attachmentImageLayout.setBackground(mContext.getDrawable(R.drawable.attachment_border));
        }
        // Click listener
        holder.mRootView.setOnClickListener(new View.OnClickListener() {
            // The click toggles and repaints only this row directly instead of notifying the
            // adapter. Ids go through String.valueOf so they match the strings in the fragment's
            // list, and remove drops the first matching entry.
            @Override
            public void onClick(View v) {
                // Toogle selected status
                if (attachmentFragment.selectedArrayAttachments.contains(String.valueOf(attachment.getIdAttachment()))) {
                    // Deselect attachment
                    attachmentFragment.selectedArrayAttachments.remove(String.valueOf(attachment.getIdAttachment()));
                    holder.attachmentImageLayout.setBackground(mContext.getDrawable(R.drawable.attachment_border));
                } else {
                    // Select attachment
                    attachmentFragment.selectedArrayAttachments.add(String.valueOf(attachment.getIdAttachment()));
                    holder.attachmentImageLayout.setBackgroundColor(mContext.getColor(R.color.attachment_selected));
                }
                // Change text on button
                if (attachmentFragment.selectedArrayAttachments.size() > 0) {
                    // The button label follows the list size after the toggle. For example,
                    // deselecting the only selected attachment leaves size 0 and restores the
                    // label for no attachment.
                    attachmentFragment
                            .addAttachmentButton
                            .setText(mContext.getString(R.string.joboffer_attachment_button));
                }
                else {
                    attachmentFragment
                            .addAttachmentButton
                            .setText(mContext.getString(R.string.joboffer_attachment_without_button));
                }
            }
        });
    }

    /**
     * Caches the row views once per inflated row. attachmentImageLayout is the background that
     * shows selection, and mRootView is the whole row, which takes clicks and carries the id tag.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView attachmentTitle;
        public ImageView attachmentImage;
        public RelativeLayout attachmentImageLayout;
        protected View mRootView;

        public ViewHolder(View v) {
            super(v);

            this.attachmentTitle = v.findViewById(R.id.attachment_title);
            this.attachmentImage = v.findViewById(R.id.attachment_image);
            this.attachmentImageLayout = v.findViewById(R.id.attachment_image_layout);
            this.mRootView = v;
        }
    }
}
