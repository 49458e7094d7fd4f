/*
 * Shows job-offer search results in a RecyclerView with course rows woven in. In each block of 12
 * rows, slots 3 and 9 are courses while courses last, and the other 10 are offers. getItemCount,
 * getItemViewType and getPosInList share this arithmetic and must change together, because binding
 * reads an offer or a course by the index getPosInList returns. Offer rows show the favorite
 * state, the read state when an alert id is set, and a different title color for offers stored as
 * visited. A tap opens the offer detail in MainActivity, and the star sends an add or delete
 * favorite request.
 */
package com.pelnenia.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.activity.MainActivity;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.fragment.search.JobOfferDetailFragment;
import com.pelnenia.listener.response.GenericVolleyResponseErrorListener;
import com.pelnenia.listener.response.ResponseError;
import com.pelnenia.listener.response.SearchJobOffersResponseListener;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.Course;
import com.pelnenia.model.JobOffer;
import com.pelnenia.model.JobOfferResponse;
import com.pelnenia.model.SearchJobOfferResponse;
import com.pelnenia.repository.SearchJobOffersRepository;
import com.pelnenia.utils.IOUtils;
import com.pelnenia.utils.ProgressDialogGenerator;

import java.util.ArrayList;
import java.util.List;

public class SearchJobOfferRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int JOB_TYPE = 0;
    private static final int COURSE_TYPE = 1;

    private List<JobOffer> jobOfferList = new ArrayList<>();
    private List<Course> courseList = new ArrayList<>();
    /**
     * Offers read from preferences at construction. They are used only to color titles.
     */
    private List<JobOffer> visitedJobOfferList;
    /**
     * When this is not empty, rows are shaded by their read state.
     */
    private String idAlert;

    Context mContext;

    /**
     * Row for one offer. jobOfferId is set on each bind and is the id the star click sends.
     */
    public class ViewHolderOffer extends RecyclerView.ViewHolder {

        public TextView jobOfferTitle, jobOfferCompany, jobOfferLocation, jobOfferDate;

        public ImageButton jobOfferFavoriteButton;

        public String jobOfferId;

        protected View mRootView;

        public ViewHolderOffer(View view) {
            super(view);
            jobOfferTitle = view.findViewById(R.id.joboffer_title);
            jobOfferCompany = view.findViewById(R.id.joboffer_company);
            jobOfferLocation = view.findViewById(R.id.joboffer_location);
            jobOfferDate = view.findViewById(R.id.joboffer_date);
            jobOfferFavoriteButton = view.findViewById(R.id.joboffer_favorite);
            jobOfferId = "";
            mRootView = view;
        }

    }

    public class ViewHolderCourse extends RecyclerView.ViewHolder {

        public TextView courseTitle, courseCompany, courseTypeMethod;

        /**
         * Set on each bind. The click listener created in the constructor reads it, so a tap opens
         * the course bound most recently.
         */
        public Course course;

        protected View mCourseRootView;

        public ViewHolderCourse(View view) {
            super(view);
            courseTitle = view.findViewById(R.id.course_title);
            courseTypeMethod = view.findViewById(R.id.course_type_method);
            courseCompany = view.findViewById(R.id.course_company);
            mCourseRootView = view;
            mCourseRootView.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View view) {
                                                       // Opens the course URL with an ACTION_VIEW intent
                                                       // started from the adapter's context.
                                                       Uri uriUrl = Uri.parse(course.getUrl());
                                                       Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                                                       // Start the activity with the launchBrowser intent
                                                       mContext.startActivity(launchBrowser);
                                                   }
                                               }
            );
        }
    }

    public SearchJobOfferRecyclerViewAdapter(Context mContext, List<JobOffer> jobOfferList, List<Course> courseList, String idAlert) {
        this.mContext = mContext;
        this.jobOfferList = jobOfferList;
        this.courseList = courseList;
        // Visited offers are loaded here, before any binding reads them.
        getVisitedJobOffers();
        this.idAlert = idAlert;
    }

    /**
     * Rebuilds visitedJobOfferList from the JSON stored under the visited-offers preference key.
     * Gson returns null for a null string, so a missing value leaves the list empty.
     */
    public void getVisitedJobOffers(){
        visitedJobOfferList = new ArrayList<>();
        Gson gson = new GsonBuilder().create();
        PreferenceManager preferenceManager = new PreferenceManager(Trabajosandroid.getAppContext());
        String jobOfferResponseJson = preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USER_VISITED_OFFERS);
        JobOfferResponse jobOfferResponse = gson.fromJson(jobOfferResponseJson, JobOfferResponse.class);
        if(jobOfferResponse != null) {
            visitedJobOfferList.addAll(jobOfferResponse.getJobOffers());
        }
    }

    @Override
    public int getItemCount() {
        // Each full 10 offers bring 2 courses. A partial page brings 1 course once it has more
        // than 3 offers, and 2 once it has 9. The total is capped by the courses available.
        // Example: 25 offers and 10 courses gives 25%10 = 5, so pos is 1 and the count is 25 +
        // min(10, 2*2+1) = 30 rows.
        int pos=0;
        int pageOffers = jobOfferList.size() % 10;
        if(pageOffers>8){
            pos = 2;
        } else if(pageOffers>3){
            pos = 1;
        }
        return jobOfferList.size() + Math.min(courseList.size(), (jobOfferList.size()/10)*2 + pos);
    }

    /**
     * Must agree with getPosInList and getItemCount: slots 3 and 9 of every 12 rows are courses,
     * while there are courses for them; once they run out every row is an offer.
     */
    @Override
    public int getItemViewType(int position) {
        int type = JOB_TYPE;
        int pos = position%12;
        // With 3 courses, position 27 (page 2, slot 3) would need course 4, so it is shown as an
        // offer.
        if((pos ==3 || pos ==9) && getPosInList(position, COURSE_TYPE) < courseList.size()) {
            type = COURSE_TYPE;
        }
        return type;
    }

    /**
     * Maps an adapter position to an index in its own list. A course is page*2, plus 1 for slot 9.
     * An offer is its position minus the course rows before it. Example: position 22 is page 1,
     * slot 10, so with 4 or more courses it is offer 22 - 4 = 18. Position 21 is course 3.
     */
    private int getPosInList(int position, int type){
        // The row's position within its block of 12.
        int posDoce = position % 12; // la posición en el doce
        if(type == COURSE_TYPE){
            Log.d("OFFERS","Position " + position + " type " + type + "pos in page " + posDoce);
            Log.d("OFFERS","posinarray " + ((position/12)*2 + (posDoce==3 ? 0 : 1)));
            // Example: position 9 is course 1, and position 15 (page 1, slot 3) is course 2.
            return (position/12)*2 + (posDoce==3 ? 0 : 1);
        }

        Log.d("OFFERS","posinarray " + ((position/12)*10 + posDoce -(posDoce>9 ? 2 : posDoce>3 ? 1 : 0)));
        // Capping by the course count lets offers fill the course slots once courses run out. With
        // 0 courses, every position maps to itself.
        return position - Math.min(courseList.size(), (position/12)*2 + (posDoce>9 ? 2 : posDoce>3 ? 1 : 0));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        switch (viewType){
            case COURSE_TYPE:
                View viewCourse = LayoutInflater.from(parent.getContext()).inflate(R.layout.course_item, parent, false);
                vh = new ViewHolderCourse(viewCourse);
                break;

            case JOB_TYPE:
                View viewOffer= LayoutInflater.from(parent.getContext()).inflate(R.layout.joboffer_item, parent, false);
                vh = new ViewHolderOffer(viewOffer);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's own view type, which getItemViewType set for this position.
        switch (holder.getItemViewType()) {
            case COURSE_TYPE:
                bindViewHolderCourse((ViewHolderCourse)holder, position);
                break;

            case JOB_TYPE:
                bindViewHolderJobOffer((ViewHolderOffer)holder, position);
                break;
        }
    }



    private void bindViewHolderJobOffer(ViewHolderOffer holder, int position) {
        // getPosInList turns the adapter position into the offer's index in jobOfferList.
        final JobOffer jo = jobOfferList.get(getPosInList(position, JOB_TYPE));
        holder.jobOfferId = jo.getIdjoboffer();
        holder.jobOfferTitle.setText(jo.getTitle());
        holder.jobOfferCompany.setText(jo.getCompanyname());
        holder.jobOfferDate.setText(jo.getDate());
        holder.jobOfferLocation.setText(jo.getTown());

        // The star's state lives in the button tag (1 selected, 0 not), so the click handler
        // toggles from what is shown; it also sets it in the offer, so a row bound again keeps it.
        if(jo.getIsfavorite()>0){
            holder.jobOfferFavoriteButton.setBackgroundResource(R.drawable.estrellaseleccionada);
            holder.jobOfferFavoriteButton.setTag(1);
        }
        else{
            holder.jobOfferFavoriteButton.setBackgroundResource(R.drawable.estrella);
            holder.jobOfferFavoriteButton.setTag(0);
        }
        /* Si la json no trae is readed, entonces es que no se ha leído, luego marcamos
        el fondo de rosa*/
        if(!idAlert.equals("")) {
            if (jo.getIsreaded() > 0) {
                holder.mRootView.setBackgroundResource(android.R.color.white);
            } else {
                holder.mRootView.setBackgroundColor(Color.parseColor("#40FFA0A0"));
            }
        }
        // A linear search by offer id that stops at the first match. With no visited offers
        // stored, the title color is not set at all.
        if (visitedJobOfferList.size()>0) {
            boolean isVisited = false;
            for(int i=0; i < visitedJobOfferList.size() && !isVisited; i++) {
                JobOffer visitedJobOffer = visitedJobOfferList.get(i);
                if(visitedJobOffer != null && jo.getIdjoboffer().equals(visitedJobOffer.getIdjoboffer())) {
                    isVisited = true;
                }
            }
            if (isVisited) {
                holder.jobOfferTitle.setTextColor(Color.parseColor("#6a1996"));
            } else {
                holder.jobOfferTitle.setTextColor(Color.parseColor("#004663"));
            }
        }

        // A new listener on each bind captures this offer. The detail fragment replaces
        // frame_layout and goes on the back stack, so Back returns to the list. mContext must be a
        // MainActivity.
        holder.mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // action on view (when item clicked)
                JobOfferDetailFragment jod = new JobOfferDetailFragment();
                FragmentTransaction fragTrans = ((MainActivity)mContext).getSupportFragmentManager().beginTransaction();

                jod.setJobOffer(jo);
                fragTrans.replace(R.id.frame_layout, jod);
                fragTrans.addToBackStack(null);
                fragTrans.commit();
            }
        });
        holder.jobOfferFavoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // action on view (when item clicked)
                int isFavorite = (int)holder.jobOfferFavoriteButton.getTag();
                if(isFavorite>0){
                    holder.jobOfferFavoriteButton.setBackgroundResource(R.drawable.estrella);
                    holder.jobOfferFavoriteButton.setTag(0);
                    jo.setIsfavorite(0);
                    // The star and the offer change before the request is sent, and a failed
                    // request only shows a dialog.
                    changeJobOfferFavoriteStatus(holder.jobOfferId, false);
                }
                else{
                    holder.jobOfferFavoriteButton.setBackgroundResource(R.drawable.estrellaseleccionada);
                    holder.jobOfferFavoriteButton.setTag(1);
                    jo.setIsfavorite(1);
                    changeJobOfferFavoriteStatus(holder.jobOfferId, true);
                }

            }
        });
    }

    private void bindViewHolderCourse(ViewHolderCourse holder, int position) {
        try {
            // An index past the end of courseList lands in the catch block, which hides the course
            // texts instead of throwing.
            final Course course = courseList.get(getPosInList(position, COURSE_TYPE));
            holder.course = course;
            holder.courseTitle.setText(course.getTitulo());
            holder.courseTypeMethod.setText(course.getTipocurso() + " " + course.getMetodo());
            holder.courseCompany.setText(course.getNombrecentro());

            holder.courseTitle.setVisibility(View.VISIBLE);
            holder.courseTypeMethod.setVisibility(View.VISIBLE);
            holder.courseCompany.setVisibility(View.VISIBLE);
        } catch (IndexOutOfBoundsException ex){
            holder.courseTitle.setVisibility(View.GONE);
            holder.courseTypeMethod.setVisibility(View.GONE);
            holder.courseCompany.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a progress dialog and passes it to the response listener, then sends an add or delete
     * request for the id. A result other than K_API_RESPONSE_RESULT_OK, or an error callback,
     * shows the same error dialog. The star is not turned back.
     */
    public void changeJobOfferFavoriteStatus(final String jobOfferId, final boolean isAddingNewFavoriteJobOffer){
        ProgressDialog pDialog = ProgressDialogGenerator.generate((MainActivity)mContext);
        pDialog.show();
        SearchJobOffersResponseListener<SearchJobOfferResponse> searchResponseListener =
                new SearchJobOffersResponseListener<SearchJobOfferResponse>(SearchJobOfferResponse.class, Trabajosandroid.getAppContext(), pDialog) {
                    @Override
                    public void onSearchJobOffersSuccessfull(SearchJobOfferResponse response) {

                        // Integer.valueOf throws NumberFormatException if the result text is not a
                        // number.
                        if (Integer.valueOf(response.getResult())!= AppConstants.K_API_RESPONSE_RESULT_OK) {
                            IOUtils.createErrorDialog(
                                    mContext,
                                    mContext.getString(R.string.alert_title),
                                    "Ha ocurrido un error. Inténtalo más tarde.");
                        }
                    }
                    @Override
                    public void onSearchJobOffersError(ResponseError error) {
                        IOUtils.createErrorDialog(
                                mContext,
                                mContext.getString(R.string.alert_title),
                                "Ha ocurrido un error. Inténtalo más tarde.");
                    }
                };
        // Both branches use the same success listener and a Volley error listener that only defers
        // to GenericVolleyResponseErrorListener.
        if(isAddingNewFavoriteJobOffer){
            SearchJobOffersRepository.getInstance(mContext).addFavoriteJobOffer(
                    searchResponseListener,
                    new GenericVolleyResponseErrorListener(mContext) {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                        }
                    }, jobOfferId);
        }
        else{
            SearchJobOffersRepository.getInstance(mContext).deleteFavoriteJobOffer(
                    searchResponseListener,
                    new GenericVolleyResponseErrorListener(mContext) {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                        }
                    }, jobOfferId);
        }
    }

}
