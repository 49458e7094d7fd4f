/*
 * Pairs a question id with an answer-option id; both ints stay 0 until set and each has a getter
 * and setter.
 */
package com.pelnenia.model;

public class QuestionAnswer {
    int idquestion;
    int idquestionanswer;

    public int getIdquestion() {
        return idquestion;
    }

    public int getIdquestionanswer() {
        return idquestionanswer;
    }

    public void setIdquestion(int idquestion) {
        this.idquestion = idquestion;
    }

    public void setIdquestionanswer(int idquestionanswer) {
        this.idquestionanswer = idquestionanswer;
    }
}
