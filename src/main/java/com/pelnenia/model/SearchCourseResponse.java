/*
 * A Result with the cursos list plus numtotalcursos, a total stored apart from the list's size.
 */
package com.pelnenia.model;

import java.util.List;

public class SearchCourseResponse extends Result {

    int numtotalcursos;
    List<Course> cursos;

    public int getNumtotalcursos() {
        return numtotalcursos;
    }

    public List<Course> getCursos() {
        return cursos;
    }
}
