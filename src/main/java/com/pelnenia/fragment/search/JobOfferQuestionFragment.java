/*
 * Shows one screening question of a job offer per fragment instance, records the chosen answer,
 * and after the last question applies to the offer and then sends all collected answers. Each
 * instance is given the offer, the question list and its own question index. The answers list is
 * created once by setArrayQuestions, and that same list object is handed to each following
 * instance, so all of them fill one shared list in question order. The answer button either pushes
 * the next instance onto the back stack or, on the last question, calls applyJobOffer. A
 * successful application chains into answerJobOfferQuestions with the answer id the server
 * returned.
 */
package com.pelnenia.fragment.search;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.activity.LoginActivity;
import com.pelnenia.activity.MainActivity;
import com.pelnenia.adapter.JobOfferQuestionAnswersRecyclerViewAdapter;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.fragment.BaseFragment;
import com.pelnenia.listener.response.GenericVolleyResponseErrorListener;
import com.pelnenia.listener.response.ResponseError;
import com.pelnenia.listener.response.SearchJobOffersResponseListener;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.ApplyJobOfferResponse;
import com.pelnenia.model.Curriculum;
import com.pelnenia.model.JobOffer;
import com.pelnenia.model.Question;
import com.pelnenia.model.QuestionAnswer;
import com.pelnenia.model.Result;
import com.pelnenia.repository.SearchJobOffersRepository;
import com.pelnenia.utils.IOUtils;
import com.pelnenia.utils.ProgressDialogGenerator;
import com.pelnenia.utils.RequestUtils;

import java.util.ArrayList;
import java.util.List;

public class JobOfferQuestionFragment extends BaseFragment {

    /**
     * Built each time the view is created; applyJobOffer shows it and the Volley error listeners
     * dismiss it.
     */
    ProgressDialog loading;
    PreferenceManager preferenceManager;
    View fragmentView;
    JobOffer jobOffer;
    /**
     * Read from the curriculum JSON stored in preferences each time the view is built;
     * applyJobOffer sends nothing while it is null.
     */
    Curriculum curriculum;

    List<Question> arrayQuestions;
    /**
     * Answers indexed like arrayQuestions; every question fragment of one offer shares this list
     * object, and answerJobOfferQuestions sends it whole.
     */
    List<QuestionAnswer> arrayQuestionsAnswers;

    /**
     * Index of the question shown; it must be set to a valid index before the view is created,
     * because the default of -1 would make arrayQuestions.get fail.
     */
    int selectedQuestionPosition = -1;
    /**
     * Stays -1 until setSelectedAnswerPosition is called with a choice; while it is negative, the
     * answer button only shows an error dialog.
     */
    int selectedAnswerPosition = -1;

    RecyclerView answersRecyclerView;

    public JobOfferQuestionFragment() {

    }

    public static JobOfferQuestionFragment newInstance() {

        return new JobOfferQuestionFragment();
    }

    public void setSelectedQuestionPosition(int selectedQuestionPosition) {
        this.selectedQuestionPosition = selectedQuestionPosition;
    }

    public void setSelectedAnswerPosition(int selectedAnswerPosition) {
        this.selectedAnswerPosition = selectedAnswerPosition;
    }

    public int getSelectedAnswerPosition() {
        return selectedAnswerPosition;
    }

    /**
     * Entry point for the first question: the answers list starts empty, with its capacity set to
     * the question count, and grows by one add per answered question.
     */
    public void setArrayQuestions(List<Question> arrayQuestions) {
        this.arrayQuestions = arrayQuestions;
        this.arrayQuestionsAnswers = new ArrayList<>(this.arrayQuestions.size());
    }

    /**
     * Used only to pass the shared lists on to the next question, so answers already given are
     * kept rather than reset as setArrayQuestions would reset them.
     */
    private void setArrayQuestionsAnswers(List<Question> arrayQuestions,
                                      List<QuestionAnswer> arrayQuestionsAnswers) {
        this.arrayQuestions = arrayQuestions;
        this.arrayQuestionsAnswers = arrayQuestionsAnswers;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A fragment returning from the back stack keeps its instance and this view, so its layout
        // is inflated only once.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_question, container, false);
        }

        loading = ProgressDialogGenerator.generate(getActivity());

        preferenceManager = new PreferenceManager(getActivity());

        Gson gson = new Gson();
        this.curriculum = gson.fromJson(preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_CURRICULUM), Curriculum.class);

        fragmentTitle = getString(R.string.job_offer_question_title);

        // Recreated by the system (e.g. after a rotation) through the empty constructor, the
        // fragment has no questions or offer, so its view stays empty.
        if (arrayQuestions == null)
            return fragmentView;

        answersRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.question_answers_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(Trabajosandroid.getAppContext());
        answersRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter receives this fragment along with the current question's answers, so it can
        // reach the public setSelectedAnswerPosition.
        JobOfferQuestionAnswersRecyclerViewAdapter jobOfferQuestionAnswersRecyclerViewAdapter =
                new JobOfferQuestionAnswersRecyclerViewAdapter(this,
                        arrayQuestions.get(selectedQuestionPosition).getQuestionanswers(),
                        answersRecyclerView);
        answersRecyclerView.setAdapter(jobOfferQuestionAnswersRecyclerViewAdapter);

        TextView jobOfferTitleTextView = (TextView) fragmentView.findViewById(R.id.joboffer_title);

        jobOfferTitleTextView.setText(jobOffer.getTitle());

        TextView questionTitleTextView = (TextView) fragmentView.findViewById(R.id.question_title);
        // For the second of five questions, index 1 gives "2 de 5 " followed by the wording.
        String questionText = (selectedQuestionPosition + 1) + " de " +
                arrayQuestions.size() + " " + arrayQuestions.get(selectedQuestionPosition).getWording();
        questionTitleTextView.setText(questionText);

        Button answerQuestionButton = (Button)fragmentView.findViewById(R.id.answer_question_button);
        answerQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A negative position means no option has been picked yet for this question.
                if (selectedAnswerPosition >= 0) {

                    QuestionAnswer qa = new QuestionAnswer();
                    qa.setIdquestion(arrayQuestions.get(selectedQuestionPosition).getIdquestion());
                    // The chosen answer must be a QuestionAnswerText, or this throws
                    // ClassCastException.
                    qa.setIdquestionanswer(arrayQuestions.get(selectedQuestionPosition).getQuestionanswers().
                            get(selectedAnswerPosition).getIdquestionanswer());
                    // A question answered again (after going Back) replaces its earlier answer.
                    if (selectedQuestionPosition < arrayQuestionsAnswers.size()) {
                        arrayQuestionsAnswers.set(selectedQuestionPosition, qa);
                    } else {
                        // When questions are answered in order, the index here equals the list
                        // size, e.g. question 2 with two stored answers is added at index 2; an
                        // index past the size would make add throw.
                        arrayQuestionsAnswers.add(selectedQuestionPosition, qa);
                    }

                    // The last question submits the application, otherwise move on to the next one
                    if (selectedQuestionPosition == arrayQuestions.size() - 1) {
                        applyJobOffer();
                    } else {
                        // The next instance gets the same offer and lists and the following index;
                        // because it goes on the back stack, Back returns to this question, whose
                        // answer can then be replaced.
                        JobOfferQuestionFragment jobQuestionFragment = new JobOfferQuestionFragment();
                        FragmentManager fragmentManager =
                                ((MainActivity)getContext()).getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                        jobQuestionFragment.setJobOffer(jobOffer);
                        jobQuestionFragment.setSelectedQuestionPosition(selectedQuestionPosition + 1);
                        jobQuestionFragment.setArrayQuestionsAnswers(arrayQuestions, arrayQuestionsAnswers);

                        fragmentTransaction.replace(R.id.frame_layout, jobQuestionFragment);

                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }
                } else {
                    IOUtils.createErrorDialog(getActivity(),
                            getString(R.string.alert_title), "Tienes que elegir alguna de las opciones");
                }
            }
        });

        setHasOptionsMenu(true);

        return fragmentView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_favorites, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any menu item, whatever its id, opens the favourite offers screen on the back stack.
        FavoriteOffersFragment favoritesFragment = new FavoriteOffersFragment();

        FragmentManager fragmentManager = ((MainActivity)getContext()).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.frame_layout, favoritesFragment);

        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

        return super.onOptionsItemSelected(item);
    }

    public void setJobOffer(JobOffer jobOffer) {
        this.jobOffer = jobOffer;
    }

    /**
     * Sends the application with the offer id and the stored curriculum id. Only an OK result
     * leads on to answerJobOfferQuestions, carrying the answer id from the response; every other
     * result code ends in a dialog.
     */
    public void applyJobOffer() {

        loading.show();

        SearchJobOffersResponseListener searchJobOffersResponseListener =
            new SearchJobOffersResponseListener<ApplyJobOfferResponse>(ApplyJobOfferResponse.class, getActivity(), loading) {

            @Override
            public void onSearchJobOffersSuccessfull(ApplyJobOfferResponse response) {
                // A response that arrives once the fragment has left its activity changes nothing.
                if (getActivity() == null) return;

                // The result code arrives as a string and is parsed before being compared with the
                // API constants.
                int result = Integer.valueOf(response.getResult());

                if (result == AppConstants.K_API_RESPONSE_RESULT_OK) {
                    answerJobOfferQuestions(response.getIdanswer());
                }
                else if (result == AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN) {
                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title),
                            "La sesión ha caducado");
                    // An expired session logs the user out, opens the login screen and finishes
                    // the current activity.
                    RequestUtils.logoutUser(getActivity());

                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().finish();
                } else if (result == AppConstants.K_API_RESPONSE_RESULT_JOBOFFER_ALREADY_APPLIED) {
                    IOUtils.createErrorDialog(getActivity(),
                            getString(R.string.alert_title), "Ya estabas inscrito en esta oferta");
                } else if (result == AppConstants.K_API_RESPONSE_RESULT_ANSWER_NOT_ALLOWED) {
                    IOUtils.createErrorDialog(getActivity(),
                            getString(R.string.alert_title), "Esta oferta no permite respuestas de otro país");
                } else {
                    IOUtils.createErrorDialog(getActivity(),
                            getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
                }
            }

            @Override
            public void onSearchJobOffersError(ResponseError error) {
                if (getActivity() == null) return;
                IOUtils.createErrorDialog(getActivity(),
                        getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
            }
        };

        // Without an offer or a stored curriculum, no request is made.
        if (jobOffer != null && curriculum != null) {

            SearchJobOffersRepository searchJobOffersRepository =
                    SearchJobOffersRepository.getInstance(getActivity());

            GenericVolleyResponseErrorListener errorListener =
                new GenericVolleyResponseErrorListener(getActivity()) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The loading dialog is closed before the generic handler deals with the
                        // error.
                        loading.dismiss();
                        super.onErrorResponse(error);
                    }
                };

            searchJobOffersRepository.applyJobOffer(searchJobOffersResponseListener,
                    errorListener, jobOffer.getIdjoboffer(), curriculum.getCurriculumId());
        }
    }

    /**
     * Sends the shared answers list together with the offer id and the answer id returned by
     * applyJobOffer; the Volley listener built below is the one passed to the repository and
     * handles the reply.
     */
    public void answerJobOfferQuestions(final String idAnswer) {

        SearchJobOffersResponseListener searchJobOffersResponseListener =
            new SearchJobOffersResponseListener<Result>(Result.class, getActivity(), loading) {

                @Override
                public void onSearchJobOffersSuccessfull(Result result) {

                    int resultCode = Integer.valueOf(result.getResult());

                    if (resultCode == AppConstants.K_API_RESPONSE_RESULT_OK) {

                        FirebaseAnalytics.getInstance(Trabajosandroid.getAppContext())
                                .logEvent("responder_oferta", new Bundle());

                        jobOffer.setIdAnswer(idAnswer);

                        IOUtils.createOfferAppliedDialog(getActivity(), jobOffer);
                    }
                    else if (resultCode == AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN) {
                        IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title),
                                "La sesión ha caducado");
                        RequestUtils.logoutUser(getActivity());

                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().finish();
                    } else {
                        IOUtils.createErrorDialog(getActivity(),
                                getString(R.string.alert_title), "" +
                                        "Ha ocurrido un error. Inténtalo más tarde.");
                    }
                }

                @Override
                public void onSearchJobOffersError(ResponseError error) {
                    IOUtils.createErrorDialog(getActivity(),
                            getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
                }
            };

            SearchJobOffersRepository searchJobOffersRepository =
                    SearchJobOffersRepository.getInstance(getActivity());

            Response.Listener listener = new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    if (getActivity() == null) return;

                    Gson gson = new Gson();
                    // The raw response is turned into text and read as a Result JSON object to get
                    // its code.
                    int responseCode = Integer.valueOf(gson.fromJson(response.toString(),
                            Result.class).getResult());

                    if (responseCode == AppConstants.K_API_RESPONSE_RESULT_OK) {

                        FirebaseAnalytics.getInstance(Trabajosandroid.getAppContext())
                                .logEvent("responder_oferta", new Bundle());

                        // On success, the offer is marked as applied and keeps the answer id
                        // before it is passed to the confirmation dialog.
                        jobOffer.setIssigned(1);
                        jobOffer.setIdAnswer(idAnswer);

                        IOUtils.createOfferAppliedDialog(getActivity(), jobOffer);
                    }
                    else if (responseCode == AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN) {
                        // Same expired-session handling as in applyJobOffer: a dialog, logout, the
                        // login screen, and the activity finished.
                        IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title),
                                "La sesión ha caducado");
                        RequestUtils.logoutUser(getActivity());

                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().finish();
                    } else {
                        IOUtils.createErrorDialog(getActivity(),
                                getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
                    }
                }
            };

            // A network failure only closes the loading dialog; no message is shown here.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loading.dismiss();
                }
            };

            searchJobOffersRepository.answerJobOfferQuestions(listener, errorListener, jobOffer.getIdjoboffer(), idAnswer, arrayQuestionsAnswers);
    }
}
