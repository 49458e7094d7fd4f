/*
 * Read-only pair of an answer-option id and its text; there are no setters.
 */
package com.pelnenia.model;

public class QuestionAnswerText {

    int idquestionanswer;
    String questionanswertext;

    public int getIdquestionanswer() {
        return idquestionanswer;
    }

    public String getQuestionanswertext() {
        return questionanswertext;
    }

}
