/*
 * Lists a question's answers as radio buttons, with the chosen position kept in the owning
 * JobOfferQuestionFragment rather than in the adapter. Binding checks a row only when its position
 * equals the fragment's selection, so a recycled row does not keep a stale check. A click stores
 * the new position and, through the RecyclerView passed to the constructor, unchecks every other
 * answer that currently has a view holder.
 */
package com.pelnenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenia.R;
import com.pelnenia.fragment.search.JobOfferQuestionFragment;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.QuestionAnswerText;

import java.util.List;

public class JobOfferQuestionAnswersRecyclerViewAdapter extends RecyclerView.Adapter<JobOfferQuestionAnswersRecyclerViewAdapter.CustomViewHolder> {

    public int getItemCount() {
        return arrayQuestionAnswers.size();
    }

    PreferenceManager preferenceManager;
    Context mContext;
    private List<QuestionAnswerText> arrayQuestionAnswers;
    RecyclerView rv;
    JobOfferQuestionFragment fragment;

    /**
     * The RecyclerView is needed to look up the holders of other rows when an answer is clicked.
     */
    public JobOfferQuestionAnswersRecyclerViewAdapter(JobOfferQuestionFragment fragment, List<QuestionAnswerText> arrayQuestionAnswers, RecyclerView rv) {
        this.arrayQuestionAnswers = arrayQuestionAnswers;
        this.rv = rv;
        this.fragment = fragment;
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

        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.joboffer_question_answer_item, parent, false);
        mContext = parent.getContext();
        preferenceManager = new PreferenceManager(mContext);
        return new CustomViewHolder(view);
    }

    public void onBindViewHolder(final CustomViewHolder holder, final int position) {
        // The button's tag carries the answer's id as an Integer, so code holding the button can
        // tell which answer it stands for.
        holder.answerRadioButton.setTag(Integer.valueOf(arrayQuestionAnswers.get(position).getIdquestionanswer()));
        holder.answerText.setText(arrayQuestionAnswers.get(position).getQuestionanswertext());
        // Only the answer chosen in the fragment shows checked, also in a recycled row.
        holder.answerRadioButton.setChecked(position == fragment.getSelectedAnswerPosition());
        // The position is captured at bind time. For example, with 4 answers and row 2 tapped, the
        // fragment stores 2, rows 0, 1 and 3 are unchecked if they are on screen, and the tapped
        // button checks itself, as a radio button does on click.
        holder.answerRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.setSelectedAnswerPosition(position);
                for (int i = 0; i < getItemCount(); i++) {
                    if (i != position) {
                        final CustomViewHolder viewHolder = (CustomViewHolder) rv.findViewHolderForAdapterPosition(i);
                        // answers scrolled off screen have no view holder
                        if (viewHolder != null) {
                            viewHolder.answerRadioButton.setChecked(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Holds the radio button and the answer text of one row; the fields are package-private and
     * read by onBindViewHolder and the click loop.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {

        AppCompatRadioButton answerRadioButton;
        TextView answerText;

        public CustomViewHolder(View view) {
            super(view);
            this.answerRadioButton = view.findViewById(R.id.answer_radio);
            this.answerText = view.findViewById(R.id.answer_text);
        }
    }
}
