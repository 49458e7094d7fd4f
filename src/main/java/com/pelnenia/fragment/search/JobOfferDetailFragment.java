package com.pelnenia.fragment.search;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelnenia.R;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.activity.LoginActivity;
import com.pelnenia.activity.MainActivity;
import com.pelnenia.adapter.JobOfferRecyclerViewAdapter;
import com.pelnenia.fragment.BaseFragment;
import com.pelnenia.listener.response.GenericVolleyResponseErrorListener;
import com.pelnenia.listener.response.ResponseError;
import com.pelnenia.listener.response.SearchJobOffersResponseListener;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.ApplyJobOfferResponse;
import com.pelnenia.model.Curriculum;
import com.pelnenia.model.JobOffer;
import com.pelnenia.model.JobOfferResponse;
import com.pelnenia.model.Question;
import com.pelnenia.model.QuestionsResponse;
import com.pelnenia.repository.SearchJobOffersRepository;
import com.pelnenia.utils.IOUtils;
import com.pelnenia.utils.ProgressDialogGenerator;
import com.pelnenia.utils.RequestUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for one job offer. It records the offer as visited, fetches its screening
 * questions if not yet applied, and lets the user apply, share, or pay to highlight an existing
 * application.
 */
public class JobOfferDetailFragment extends BaseFragment {

    JobOffer jobOffer;
    View fragmentView;
    PreferenceManager preferenceManager;
    Curriculum curriculum;
    List<Question> arrayQuestions;
    RecyclerView jobOfferRecyclerView;
    ProgressDialog loading;
    CollapsingToolbarLayout ctl;
    RelativeLayout jobOfferNotAppliedLayout;
    public RelativeLayout jobOfferHighlightedLayout;
    public RelativeLayout jobOfferAppliedNotHighlightedLayout;

    /**
     * Sets no arguments. The caller must call setJobOffer before onCreate runs, because onCreate
     * reads the offer to decide whether to fetch questions.
     */
    public static JobOfferDetailFragment newInstance() {
        return new JobOfferDetailFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferenceManager = new PreferenceManager(Trabajosandroid.getAppContext());
        // Gson returns null when no "cvdata" string is stored, which later blocks applying.
        curriculum = new Gson().fromJson(preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_CURRICULUM),Curriculum.class);
        loading = ProgressDialogGenerator.generate(getActivity());
        /**
         * Si la oferta no ha sido asignada consigo las preguntas
         */
        if(jobOffer != null && jobOffer.getIssigned() < 1)
            getJobOfferQuestions();

        //Guardo la oferta como visitada
        saveJobOfferAsVisited();

    }

    /**
     * Guardo la oferta como visitada
     */
    public void saveJobOfferAsVisited(){
        Gson gson = new GsonBuilder().create();
        // Null when nothing is stored under "uservisitedoffers"; the else branch then starts a new
        // list.
        JobOfferResponse userJobOffers = gson.fromJson(preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USER_VISITED_OFFERS), JobOfferResponse.class);

        if(userJobOffers != null) {
            boolean shortCircuit = false;
            boolean alreadyInArrayList = false;
            // The loop stops at the first matching id or the first exception.
            for (int i = 0; i < userJobOffers.getJobOffers().size() && !shortCircuit && !alreadyInArrayList; i++) {
                try {
                    JobOffer aux = userJobOffers.getJobOffers().get(i);
                    if (aux.getIdjoboffer().equals(jobOffer.getIdjoboffer()))
                        alreadyInArrayList = true;
                } catch (Exception e) {
                    // Any exception while comparing ends the scan. With no match found by then,
                    // the offer is appended below.
                    shortCircuit = true;
                }
            }
            //Si no estaba guardada ya la guardo
            if (!alreadyInArrayList) {
                try {
                    userJobOffers.getJobOffers().add(jobOffer);
                } catch (Exception e) {
                }
            }
        } else {
            userJobOffers = new JobOfferResponse();
            userJobOffers.getJobOffers().add(jobOffer);
        }

        //Guardo el objeto en memoria
        preferenceManager.saveStringValue(AppConstants.K_PREFERENCES_KEY_USER_VISITED_OFFERS,gson.toJson(userJobOffers));

    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // The inflated view is kept across calls, so returning from the back stack reuses it with
        // the visibility states set earlier.
        if(fragmentView == null)
            fragmentView = inflater.inflate(R.layout.fragment_joboffer, container, false);

        ImageButton back = (ImageButton)fragmentView.findViewById(R.id.backbutton);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes this fragment at once, returning to the screen that added it.
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });

        ImageButton share = (ImageButton)fragmentView.findViewById(R.id.joboffer_share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.search_share_joboffer_subject) + jobOffer.getTitle());
                // Tracking parameters are appended to the offer URL as a query string.
                shareIntent.putExtra(Intent.EXTRA_TEXT,jobOffer.getUrl()+"?utm_source=trabajosapp&utm_campaign=Enviaramigo");
                startActivity(Intent.createChooser(shareIntent,getString(R.string.search_share_joboffer_title)));
            }
        });

        //Referencias a distintos layouts del objeto
        jobOfferHighlightedLayout = (RelativeLayout)fragmentView.findViewById(R.id.joboffer_highlighted_layout);
        jobOfferNotAppliedLayout = (RelativeLayout)fragmentView.findViewById(R.id.joboffer_notapplied_layout);
        jobOfferAppliedNotHighlightedLayout = (RelativeLayout)fragmentView.findViewById(R.id.joboffer_applied_nothighlighted_layout);
        TextView applied = (TextView)fragmentView.findViewById(R.id.joboffer_applied);
        // The purchase runs through BillingListener, which MainActivity sets up. The tap is set for
        // every offer, since applying here also shows the layout; idanswer is the candidature id.
        jobOfferAppliedNotHighlightedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConstants.billingListener.purchaseOffer(jobOffer.getIdAnswer());
            }
        });

        //Mostrar el layout apropiado dependiendo de algunas variables
        if(jobOffer != null && jobOffer.getIssigned() > 0){
            //Mostrar layout de oferta ya aplicada
            applied.setVisibility(View.VISIBLE);
            jobOfferNotAppliedLayout.setVisibility(View.GONE);
            //Si la oferta no está destacada
            if(!(jobOffer.getIshighlighted() > 0) && !(jobOffer.getIspremium() > 0)){
                //Mostrar layout oferta aplicada no destacada
                jobOfferAppliedNotHighlightedLayout.setVisibility(View.VISIBLE);
            } else {
                //Muestro el layout de oferta destacada
                jobOfferHighlightedLayout.setVisibility(View.VISIBLE);
            }
        } else{//Si no está aplicada la oferta muestro la opción de aplicar la oferta
            applied.setVisibility(View.GONE);
            jobOfferNotAppliedLayout.setVisibility(View.VISIBLE);
            jobOfferNotAppliedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyJobOffer();
                }
            });
        }

        //Si es nula la oferta vuelvo y no sigo el proceso
        if(jobOffer == null)
            return fragmentView;

        //Si hay url externa ocultar el layout de apply
        if(jobOffer != null && jobOffer.getExternurl() != null && !jobOffer.getExternurl().equals("")){
            //Oferta sin boton para aplicar
            RelativeLayout jobofferButtons = (RelativeLayout)fragmentView.findViewById(R.id.joboffer_apply_layout);
            jobofferButtons.setVisibility(View.GONE);
        }

        TextView title = (TextView)fragmentView.findViewById(R.id.joboffer_title);
        if(jobOffer != null)
            title.setText(jobOffer.getTitle());

        TextView company = (TextView)fragmentView.findViewById(R.id.joboffer_company);
        company.setText(jobOffer.getCompanyname());

        TextView location = (TextView)fragmentView.findViewById(R.id.joboffer_location);
        location.setText(jobOffer.getTown());

        TextView date = (TextView)fragmentView.findViewById(R.id.joboffer_date);
        date.setText(jobOffer.getDate());

        //Parte de la descripcion y apply
        jobOfferRecyclerView = (RecyclerView)fragmentView.findViewById(R.id.joboffer_recyclerview);
        jobOfferRecyclerView.setLayoutManager(new LinearLayoutManager(Trabajosandroid.getAppContext()));
        jobOfferRecyclerView.setAdapter(new JobOfferRecyclerViewAdapter(jobOffer));

        // From API 21 the layout is drawn behind the status bar using system UI flags. Older
        // versions use FLAG_LAYOUT_NO_LIMITS instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            getActivity().getWindow().setFlags (WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        return fragmentView;
    }

    public void setJobOffer(JobOffer jobOffer) {
        this.jobOffer = jobOffer;
    }

    public JobOffer getJobOffer() {
        return jobOffer;
    }

    private void highlightJobOffer() {

        try {
            // The billing service may not be bound yet; in that case a tap does nothing.
            if(((MainActivity)requireActivity()).mService == null)
                return;

            // The application id is passed as the developer payload of the purchase request.
            Bundle buyIntentBundle = ((MainActivity)requireActivity()).mService.getBuyIntent(3, getActivity().getPackageName(), "com.pelnenia.destacacandidatura", "inapp", jobOffer.getIdApplication());
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

            //Compruebo si el usuario ya ha comprado el producto antes
            if(pendingIntent == null){//Usuario ya ha comprado el producto anteriormente
                //Consulto los productos comprados
                Bundle ownedProducts = ((MainActivity)getActivity()).mService.getPurchases(3,
                        getActivity().getPackageName(), "inapp", null);
                ArrayList<String> InAppPurchaseItemList = ownedProducts.getStringArrayList(
                        "INAPP_PURCHASE_DATA_LIST");

                if (InAppPurchaseItemList.size() > 0) {
                    // Consumes every owned in-app purchase returned, not only the highlight
                    // product, so each one can be bought again.
                    for (int i = 0; i < InAppPurchaseItemList.size(); i++) {
                        JSONObject object;
                        try {
                            object = new JSONObject(InAppPurchaseItemList.get(i));
                            String purchaseToken = object.getString("purchaseToken");
                            //Dejo disponible el producto para que sea comprado por el usuario
                            ((MainActivity)getActivity()).mService.consumePurchase(3,
                                    getActivity().getPackageName(), purchaseToken);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else{//Se le ofrece al usuario que compre el producto
                int what;
                if (android.os.Build.VERSION.SDK_INT >= 31)
                    what = PendingIntent.FLAG_IMMUTABLE;
                else
                    what = PendingIntent.FLAG_ONE_SHOT;

                try {
                    // Started on the activity with request code 1001, so the result arrives in the
                    // activity's onActivityResult, not in this fragment.
                    getActivity().startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), what);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    public void applyJobOffer(){
        //Si la oferta tiene preguntas empiezo el procedimiento
        //Abro la siguiente pantalla si tiene preguntas, si no las tiene llamo al servicio que envia la oferta y la aplica
        if(arrayQuestions != null && arrayQuestions.size() > 0){//Si hay preguntas paso a la siguiente pantalla
            FragmentManager fm = ((MainActivity)getContext()).getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            JobOfferQuestionFragment jobOfferQuestionFragment = new JobOfferQuestionFragment();
            jobOfferQuestionFragment.setJobOffer(jobOffer);
            jobOfferQuestionFragment.setArrayQuestions(arrayQuestions);
            // The question flow starts at the first question. It is added to the back stack so
            // Back returns to this detail screen.
            jobOfferQuestionFragment.setSelectedQuestionPosition(0);
            ft.replace(R.id.frame_layout, jobOfferQuestionFragment);
            ft.addToBackStack(null);
            ft.commit();
        } else {//Llamar directamente al servicio para aplicar la oferta
            //Listener para obtener la respuesta del response
            SearchJobOffersResponseListener jobOfferListener = new SearchJobOffersResponseListener<ApplyJobOfferResponse>(ApplyJobOfferResponse.class,Trabajosandroid.getAppContext(),loading) {
                @Override
                public void onSearchJobOffersSuccessfull(ApplyJobOfferResponse response) {

                    // The result code arrives as a string. 0 means applied, 3 means the session
                    // expired, 104 means already applied, 105 means a country restriction, and
                    // anything else is a generic error.
                    int result = Integer.valueOf(response.getResult());
                    if(result == AppConstants.K_API_RESPONSE_RESULT_OK){
                        //Firebase tracking
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(Trabajosandroid.getAppContext());
                        Bundle bundle = new Bundle();
                        mFirebaseAnalytics.logEvent("responder_oferta", bundle);

                        // Marks this offer object as applied. A later onCreateView on it then
                        // takes the applied branch.
                        jobOffer.setIssigned(1);
                        //Modifico la id de la respuesta enviada si se consigue de la respuesta
                        jobOffer.setIdAnswer(response.getIdanswer());

                        //Lanzo el dialog para que salga al usuario
                        if(getActivity() != null && !getActivity().isFinishing()){
                            IOUtils.createOfferAppliedDialog(getActivity(),jobOffer);
                        } else
                            IOUtils.createOfferAppliedDialog(Trabajosandroid.getAppContext(),jobOffer);

                        //Modifico la interfaz de usuario para mostrar que la oferta esta aplicada
                        jobOfferNotAppliedLayout.setVisibility(View.GONE);
                        jobOfferAppliedNotHighlightedLayout.setVisibility(View.VISIBLE);
                    } else if(result == AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN){//SESION CADUCADA
                        // An expired session logs the user out and replaces this activity with the
                        // login screen, unless the fragment has already left it.
                        if(getActivity() == null)
                            return;
                        IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "La sesión ha caducado");
                        RequestUtils.logoutUser(getActivity());
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    } else if(result == AppConstants.K_API_RESPONSE_RESULT_JOBOFFER_ALREADY_APPLIED){ //Error application exists
                        if(getActivity()!= null)
                            IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Ya estabas inscrito en esta oferta");
                    } else if(result == AppConstants.K_API_RESPONSE_RESULT_ANSWER_NOT_ALLOWED){ //Application can't be saved
                        if(getActivity()!= null)
                            IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Esta oferta no permite respuestas de otro país");
                    } else {//Error en el proceso
                        if(getActivity()!= null)
                            IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
                    }

                }

                @Override
                public void onSearchJobOffersError(ResponseError error) {
                    //Hubo un error en el proceso
                    if(getActivity()!= null)
                        IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
                }
            };
            //Listener para error del servicio volley
            GenericVolleyResponseErrorListener errorListener = new GenericVolleyResponseErrorListener(getActivity()) {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Closes the progress dialog on network failure before the generic error
                    // handling runs.
                    loading.dismiss();
                    super.onErrorResponse(error);
                }
            };
            // With no stored "cvdata" curriculum, or no offer, no request is sent.
            if(jobOffer != null && curriculum != null) {
                //LLamada al repositorio para hacer la llamada volley al servicio de aplicar la oferta
                SearchJobOffersRepository.getInstance(getActivity()).applyJobOffer(jobOfferListener, errorListener, jobOffer.getIdjoboffer(), curriculum.getCurriculumId());
            }
        }
    }

    /**
     * Llama al repositorio para conseguir la lista de preguntas que le puede hacer una empresa a un usuario al solicitar una oferta
     */
    public void getJobOfferQuestions(){
        //Listener de respuesta del repositorio
        SearchJobOffersResponseListener responseListener = new SearchJobOffersResponseListener<QuestionsResponse>(QuestionsResponse.class, Trabajosandroid.getAppContext(), loading) {
            @Override
            public void onSearchJobOffersSuccessfull(QuestionsResponse response) {
                // A response that arrives once the fragment has left its activity changes nothing.
                if(getActivity() == null)
                    return;

                int result = Integer.valueOf(response.getResult());
                if(result == AppConstants.K_API_RESPONSE_RESULT_OK){
                    //Obtengo la lista de preguntas devueltas
                    if(response.getQuestions() != null && response.getQuestions().size() > 0){
                        // The list is replaced only when the response has at least one question.
                        // An empty or null list leaves arrayQuestions unchanged.
                        arrayQuestions = new ArrayList<>();
                        arrayQuestions.addAll(response.getQuestions());
                    }
                } else if(result == AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN){//SESION CADUCADA
                    // An expired session logs the user out and replaces this activity with the
                    // login screen.
                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "La sesión ha caducado");
                    RequestUtils.logoutUser(getActivity());
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                } else{ //Error en el proceso
                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
                }

            }

            @Override
            public void onSearchJobOffersError(ResponseError error) {
                //Hubo un error en el proceso
                if(getActivity()!= null)
                    IOUtils.createErrorDialog(getActivity(), getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
            }
        };

        //Listener para manejar errores volley
        GenericVolleyResponseErrorListener errorListener = new GenericVolleyResponseErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Closes the progress dialog on network failure before the generic error handling
                // runs.
                loading.dismiss();
                super.onErrorResponse(error);
            }
        };

        //Lanzo la llamada al repository para que llame al servicio rest
        SearchJobOffersRepository.getInstance(getActivity()).getJobOfferQuestions(responseListener, errorListener, jobOffer.getIdjoboffer(), AppConstants.K_LANGUAGE);
    }
}
