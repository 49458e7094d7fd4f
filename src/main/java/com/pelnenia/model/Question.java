/*
 * Read-only question record: an int id, its wording, a list of QuestionAnswerText options and a
 * total answer count that is stored on its own, not computed from the list.
 */
package com.pelnenia.model;

import java.util.List;

public class Question {

    int idquestion;
    String wording;
    List<QuestionAnswerText> questionanswers;
    int questiontotalanswers;

    public int getIdquestion() {
        return idquestion;
    }

    public String getWording() {
        return wording;
    }

    public int getQuestiontotalanswers() {
        return questiontotalanswers;
    }

    public List<QuestionAnswerText> getQuestionanswers() {
        return questionanswers;
    }

}
