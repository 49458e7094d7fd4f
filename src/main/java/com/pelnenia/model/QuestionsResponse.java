/*
 * Result subtype exposing a read-only list of Question entries.
 */
package com.pelnenia.model;

import java.util.List;

public class QuestionsResponse extends Result {

    List<Question> questions;

    public List<Question> getQuestions() {
        return questions;
    }

}
