/*
 * Holds a course that onCreate reads by parsing, with Gson, the JSON stored under the course
 * preference key. setCourse can replace it afterwards.
 */
package com.pelnenia.fragment.search;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.google.gson.Gson;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.fragment.BaseFragment;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.Course;
import com.pelnenia.utils.ProgressDialogGenerator;

public class CourseDetailFragment extends BaseFragment {

    ProgressDialog loading;
    PreferenceManager preferenceManager;

    Course course;

    public static CourseDetailFragment newInstance() {

        return new CourseDetailFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        preferenceManager = new PreferenceManager(Trabajosandroid.getAppContext());

        Gson gson = new Gson();
        // Runs on every onCreate, so a course handed in through setCourse before onCreate is
        // overwritten by the stored one.
        course = gson.fromJson(preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_COURSE), Course.class);

        loading = ProgressDialogGenerator.generate(getActivity());

    }

    public void setCourse(Course course){

        this.course = course;

    }
}
