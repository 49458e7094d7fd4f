/*
 * Result subtype shaped like MainCurriculumResponse: a Curriculum and a separate string id, each
 * with its own getter and setter and no link between them.
 */
package com.pelnenia.model;

public class ProfileResponse extends Result {


    Curriculum curriculum;
    String curriculumId;

    public Curriculum getCurriculum() {
        return curriculum;
    }

    public void setCurriculum(Curriculum curriculum) {
        this.curriculum = curriculum;
    }

    public String getCurriculumId() {
        return curriculumId;
    }

    public void setCurriculumId(String curriculumId) {
        this.curriculumId = curriculumId;
    }

   }
