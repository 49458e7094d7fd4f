/*
 * Renders a curriculum as one scrolling list with three sections: experience, education and
 * skills. Each section is a header row, then either one row per entry or a single empty-state row,
 * then an add row. getItemCount stores each section's row count in fields, and getItemViewType and
 * onBindViewHolder use those counts to map a flat position to a section and an entry index, so
 * getItemCount must have run for the current curriculum before positions are resolved. Tapping an
 * entry or add row swaps a profile form fragment into the host MainActivity's frame layout.
 * Deleting a skill sends a delete request, then reloads the whole curriculum and rebinds the list.
 */
package com.pelnenia.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.pelnenia.R;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.activity.MainActivity;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.fragment.profile.EducationFragment;
import com.pelnenia.fragment.profile.ExperienceFragment;
import com.pelnenia.fragment.profile.SkillFragment;
import com.pelnenia.listener.response.GenericVolleyResponseErrorListener;
import com.pelnenia.listener.response.MainCurriculumResponseListener;
import com.pelnenia.listener.response.ResponseError;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.Curriculum;
import com.pelnenia.model.Education;
import com.pelnenia.model.Experience;
import com.pelnenia.model.MainCurriculumResponse;
import com.pelnenia.model.Skill;
import com.pelnenia.repository.CurriculumsRepository;
import com.pelnenia.utils.IOUtils;
import com.pelnenia.utils.ProgressDialogGenerator;
import com.pelnenia.utils.RequestUtils;

/**
 * Every holder is a CustomViewHolder subclass, and onBindViewHolder casts it to the subclass that
 * matches the view type recomputed for the same position, so the branches in onCreateViewHolder
 * and onBindViewHolder must stay in step.
 */
public class MainCurriculumRecyclerViewAdapter extends RecyclerView.Adapter<MainCurriculumRecyclerViewAdapter.CustomViewHolder> {
    /**
     * Source of every row. After a skill deletion succeeds, it is replaced by the freshly loaded
     * curriculum, and the section counts are recomputed on the next getItemCount.
     */
    private Curriculum curriculum;
    /**
     * Taken from the parent in onCreateViewHolder, so it is null until the first holder is
     * created. Binding, the click handlers and deleteCurriculumSkill all read it, and the click
     * handlers cast it to MainActivity.
     */
    Context mContext;

    /**
     * Each section uses four consecutive codes: header, entry, empty-state and add. None of them
     * is 0, which getItemViewType returns when a position matches no row. Such a position falls to
     * the default branch of onCreateViewHolder and matches no case in onBindViewHolder.
     */
    private static final int TYPE_EXPERIENCE_HEADER = 1;
    private static final int TYPE_EXPERIENCE_CONTENT = 2;
    private static final int TYPE_EXPERIENCE_EMPTY = 3;
    private static final int TYPE_EXPERIENCE_ADD = 4;

    private static final int TYPE_EDUCATION_HEADER = 5;
    private static final int TYPE_EDUCATION_CONTENT = 6;
    private static final int TYPE_EDUCATION_EMPTY = 7;
    private static final int TYPE_EDUCATION_ADD = 8;

    private static final int TYPE_SKILLS_HEADER = 9;
    private static final int TYPE_SKILLS_CONTENT = 10;
    private static final int TYPE_SKILLS_EMPTY = 11;
    private static final int TYPE_SKILLS_ADD = 12;

    /**
     * Rows per section, counting the header and add rows. getItemCount writes them;
     * getItemViewType and the education and skill index arithmetic in onBindViewHolder read them.
     */
    int numItemsExperience;
    int numItemsSkills;
    int numItemsEducation;

    /**
     * Rebuilt from the parent's context in onCreateViewHolder; deleteCurriculumSkill reads the
     * stored user id through it.
     */
    PreferenceManager preferenceManager;

    /**
     * The curriculum needs non-null experience, education and skill groups, because getItemCount
     * reads a total from each without checking.
     */
    public MainCurriculumRecyclerViewAdapter(Curriculum curriculum) {
        this.curriculum = curriculum;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // This layout is used only by the default branch, which covers experience and education
        // entries (and type 0); every other branch inflates its own layout.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.curriculum_content_item, viewGroup, false);

        // Refreshed on every holder creation so later binds and click handlers have a context;
        // preferenceManager is rebuilt from it each time as well.
        mContext = viewGroup.getContext();
        preferenceManager = new PreferenceManager(mContext);

        switch (viewType) {
            case TYPE_EXPERIENCE_HEADER:
            case TYPE_EDUCATION_HEADER:
            case TYPE_SKILLS_HEADER:
                View viewHeader = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.curriculum_header_item, viewGroup, false);
                return new HeaderViewHolder(viewHeader);
            case TYPE_EXPERIENCE_EMPTY:
            case TYPE_EDUCATION_EMPTY:
            case TYPE_SKILLS_EMPTY:
                View viewEmpty = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.curriculum_empty_item, viewGroup, false);
                return new EmptyViewHolder(viewEmpty);
            case TYPE_EXPERIENCE_ADD:
            case TYPE_EDUCATION_ADD:
            case TYPE_SKILLS_ADD:
                View viewadd = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.curriculum_add_item, viewGroup, false);
                return new AddViewHolder(viewadd);
            case TYPE_SKILLS_CONTENT:
                View viewContentskill = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.curriculum_skill_item, viewGroup, false);
                return new SkillContentViewHolder(viewContentskill);
            default:
                return new ContentViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int position) {
        // The type is recomputed from the position, so it matches the holder created for this
        // position as long as the section counts have not changed in between.
        switch (getItemViewType(position)) {
            case TYPE_EXPERIENCE_HEADER:
                HeaderViewHolder headerViewHolderExperiences = (HeaderViewHolder)customViewHolder;
                headerViewHolderExperiences.headerTitle.setText(mContext.getString(R.string.curriculum_experience_header));
                headerViewHolderExperiences.headerImage.setImageResource(R.drawable.experiencia);
                break;
            case TYPE_EXPERIENCE_CONTENT:
                ContentViewHolder contentViewHolderExperiences = (ContentViewHolder)customViewHolder;
                // Experience entries start right after the header at position 0, so position 1
                // maps to entry index 0.
                contentViewHolderExperiences.contentTitle.setText(curriculum.getExperiences().getExperience().get(position-1).getJob());
                contentViewHolderExperiences.contentLocation.setText(curriculum.getExperiences().getExperience().get(position-1).getCompany());

                String yearExperiences;
                // A nonzero getActually ends the range with the fixed word: start 2015 gives "2015
                // - Actualmente". Otherwise, start 2015 and end 2018 give "2015 - 2018".
                if(curriculum.getExperiences().getExperience().get(position-1).getActually() > 0){
                    yearExperiences = curriculum.getExperiences().getExperience().get(position-1).getStartYear() + " - " + "Actualmente";
                } else {
                    yearExperiences = curriculum.getExperiences().getExperience().get(position-1).getStartYear() + " - " + curriculum.getExperiences().getExperience().get(position-1).getEndYear();
                }

                contentViewHolderExperiences.contentYear.setText(yearExperiences);

                // The anonymous listener captures the position passed to this bind, so it opens
                // the entry that sat at that position when the row was bound.
                contentViewHolderExperiences.mRootView.setOnClickListener(new View.OnClickListener() {
                     public void onClick(View view) {
                         ExperienceFragment experienceFragment = new ExperienceFragment();

                         // The cast requires the list to be hosted in MainActivity; any other
                         // context throws ClassCastException on tap.
                         FragmentTransaction transaction = ((MainActivity) mContext).getSupportFragmentManager().beginTransaction();

                         experienceFragment.setIsEditing(true);
                         experienceFragment.setExperience(curriculum.getExperiences().getExperience().get(position-1));
                         experienceFragment.setCurriculumId(curriculum.getCurriculumId());

                         // Replacing the frame's content and adding the transaction to the back
                         // stack lets the back button return to this list.
                         transaction.replace(R.id.frame_layout, experienceFragment);
                         transaction.addToBackStack(null);
                         transaction.commit();
                     }
                 }
                );
                break;
            case TYPE_EXPERIENCE_EMPTY:
                EmptyViewHolder emptyViewHolderExperiences = (EmptyViewHolder)customViewHolder;
                // The curriculum's name is prefixed to the localized empty-state text.
                emptyViewHolderExperiences.emptyText.setText(curriculum.getName() + mContext.getString(R.string.curriculum_experience_empty));
                break;
            case TYPE_EXPERIENCE_ADD:
                AddViewHolder addViewHolderExperiences = (AddViewHolder)customViewHolder;
                addViewHolderExperiences.addButton.setText(mContext.getString(R.string.curriculum_add_experience_button));

                // The row and its button share this one listener, so either opens a blank
                // ExperienceFragment for this curriculum in non-editing mode.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    public void onClick(View view) {
                        ExperienceFragment experienceFragment = new ExperienceFragment();

                        FragmentTransaction transaction = ((MainActivity) mContext).getSupportFragmentManager().beginTransaction();

                        experienceFragment.setIsEditing(false);
                        experienceFragment.setCurriculumId(curriculum.getCurriculumId());

                        transaction.replace(R.id.frame_layout, experienceFragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                };

                addViewHolderExperiences.mRootView.setOnClickListener(onClickListener);
                addViewHolderExperiences.addButton.setOnClickListener(onClickListener);
                break;
            case TYPE_EDUCATION_HEADER:
                HeaderViewHolder headerViewHolderEducation = (HeaderViewHolder)customViewHolder;
                headerViewHolderEducation.headerTitle.setText(mContext.getString(R.string.curriculum_education_header));
                headerViewHolderEducation.headerImage.setImageResource(R.drawable.estudios);
                break;
            case TYPE_EDUCATION_CONTENT:
                // Subtracting the experience rows and the education header gives the entry index.
                // For example, with 4 experience rows, position 5 is education index 0.
                int positionEducation = position - numItemsExperience - 1;
                // Visibility is set in both branches because a recycled holder keeps whatever its
                // previous row set. An empty name hides the title line entirely.
                if(!curriculum.getEducations().getEducation().get(positionEducation).getName().equals("")) {
                    ((ContentViewHolder) customViewHolder).contentTitle.setVisibility(View.VISIBLE);
                    ((ContentViewHolder) customViewHolder).contentTitle.setText(curriculum.getEducations().getEducation().get(positionEducation).getName());
                } else {
                    ((ContentViewHolder) customViewHolder).contentTitle.setVisibility(View.GONE);
                }

                // A level equal to 5 replaces the place with fixed text; any other level shows the
                // place.
                if(curriculum.getEducations().getEducation().get(positionEducation).getLevel() == 5) {
                    ((ContentViewHolder) customViewHolder).contentLocation.setText("Sin estudios");
                } else {
                    ((ContentViewHolder) customViewHolder).contentLocation.setText(curriculum.getEducations().getEducation().get(positionEducation).getPlace());
                }

                String yearEducations;
                // Same year-range rule as for experience entries.
                if(curriculum.getEducations().getEducation().get(positionEducation).getActually() > 0){
                    yearEducations = curriculum.getEducations().getEducation().get(positionEducation).getStartYear() + " - " + "Actualmente";
                } else {
                    yearEducations = curriculum.getEducations().getEducation().get(positionEducation).getStartYear() + " - " + curriculum.getEducations().getEducation().get(positionEducation).getEndYear();
                }

                ((ContentViewHolder) customViewHolder).contentYear.setText(yearEducations);

                ((ContentViewHolder) customViewHolder).mRootView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        EducationFragment educationFragment = new EducationFragment();

                        FragmentTransaction transaction = ((MainActivity) mContext).getSupportFragmentManager().beginTransaction();

                        educationFragment.setIsEditing(true);
                        educationFragment.setEducation(curriculum.getEducations().getEducation().get(positionEducation));
                        educationFragment.setCurriculumId(curriculum.getCurriculumId());

                        transaction.replace(R.id.frame_layout, educationFragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                }
                );
                break;
            case TYPE_EDUCATION_EMPTY:
                EmptyViewHolder emptyViewHolderEducation = (EmptyViewHolder)customViewHolder;
                emptyViewHolderEducation.emptyText.setText(curriculum.getName() + mContext.getString(R.string.curriculum_education_empty));
                break;
            case TYPE_EDUCATION_ADD:
                // Opens EducationFragment in non-editing mode with its education explicitly set to
                // null and only the curriculum id supplied.
                View.OnClickListener onClickListenerEducation = new View.OnClickListener() {
                    public void onClick(View view) {
                        EducationFragment educationFragment = new EducationFragment();

                        FragmentTransaction transaction = ((MainActivity) mContext).getSupportFragmentManager().beginTransaction();

                        educationFragment.setIsEditing(false);
                        educationFragment.setEducation(null);
                        educationFragment.setCurriculumId(curriculum.getCurriculumId());

                        transaction.replace(R.id.frame_layout, educationFragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                };

                AddViewHolder addViewHolderEducation = (AddViewHolder)customViewHolder;
                addViewHolderEducation.addButton.setText(mContext.getString(R.string.curriculum_add_education_button));

                addViewHolderEducation.mRootView.setOnClickListener(onClickListenerEducation);
                addViewHolderEducation.addButton.setOnClickListener(onClickListenerEducation);

                break;
            case TYPE_SKILLS_HEADER:
                HeaderViewHolder headerViewHolderSkills = (HeaderViewHolder)customViewHolder;
                headerViewHolderSkills.headerTitle.setText(mContext.getString(R.string.curriculum_skills_header));
                headerViewHolderSkills.headerImage.setImageResource(R.drawable.aptitudes);
                break;
            case TYPE_SKILLS_EMPTY:
                EmptyViewHolder emptyViewHolderSkills = (EmptyViewHolder)customViewHolder;
                // Unlike the experience and education empty rows, this text has no curriculum name
                // prefix.
                emptyViewHolderSkills.emptyText.setText(mContext.getString(R.string.curriculum_skills_empty));
                break;
            case TYPE_SKILLS_ADD:
                // The skill form receives only the curriculum id; no editing flag or existing
                // skill is passed.
                View.OnClickListener clickListenerSkill = new View.OnClickListener() {
                    public void onClick(View view) {
                        SkillFragment skillFragment = new SkillFragment();

                        FragmentTransaction transaction = ((MainActivity) mContext).getSupportFragmentManager().beginTransaction();

                        skillFragment.setCurriculumId(curriculum.getCurriculumId());

                        transaction.replace(R.id.frame_layout, skillFragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                };

                AddViewHolder addViewHolderSkills = (AddViewHolder)customViewHolder;
                addViewHolderSkills.addButton.setText(mContext.getString(R.string.curriculum_add_skill_button));

                addViewHolderSkills.mRootView.setOnClickListener(clickListenerSkill);
                addViewHolderSkills.addButton.setOnClickListener(clickListenerSkill);
                break;
            case TYPE_SKILLS_CONTENT:
                // The index skips every experience and education row plus the skills header. For
                // example, with 4 and 3 rows, position 8 is skill index 0.
                int positionSkill = position - numItemsExperience - numItemsEducation - 1;
                ((SkillContentViewHolder) customViewHolder).skill.setText(curriculum.getSkills().getSkills().get(positionSkill).getSkill());

                ((SkillContentViewHolder) customViewHolder).skillDeleteButton.setOnClickListener(new View.OnClickListener() {
                     public void onClick(View v) {
                         deleteCurriculumSkill(curriculum.getSkills().getSkills().get(positionSkill).getSkillId());
                     }
                 }
                );
                break;
        }
    }

    @Override
    public void onViewAttachedToWindow(CustomViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(CustomViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public int getItemViewType(int position) {
        // Sections are found by cumulative counts. Positions below numItemsExperience are
        // experience, positions below numItemsExperience + numItemsEducation are education, and
        // the rest are skills.
        if (position < numItemsExperience) {
            if (position == 0) {
                return TYPE_EXPERIENCE_HEADER;
            } else {
                // With no entries, the section is header, empty row and add row, so position 1 is
                // the empty row and any later position in range is the add row.
                if (curriculum.getExperiences().getNumtotalexperience() <= 0) {
                    if (position == 1) {
                        return TYPE_EXPERIENCE_EMPTY;
                    } else {
                        return TYPE_EXPERIENCE_ADD;
                    }
                }

                // With N entries, positions 1 to N are entries and N + 1 is the add row, the last
                // position in range because the section holds N + 2 rows.
                if (position <= curriculum.getExperiences().getNumtotalexperience()) {
                    return TYPE_EXPERIENCE_CONTENT;
                }

                if (position ==  curriculum.getExperiences().getNumtotalexperience() + 1) {
                    return TYPE_EXPERIENCE_ADD;
                }
            }
        } else {
            if (position < numItemsExperience + numItemsEducation) {
                // Education repeats the experience rules with every bound shifted by
                // numItemsExperience, the position of its header.
                if (position == numItemsExperience) {
                    return TYPE_EDUCATION_HEADER;
                } else {
                    if (curriculum.getEducations().getNumtotaleducation() <= 0) {
                        if (position == numItemsExperience + 1) {
                            return TYPE_EDUCATION_EMPTY;
                        } else {
                            return TYPE_EDUCATION_ADD;
                        }
                    }

                    if (position <= numItemsExperience + curriculum.getEducations().getNumtotaleducation()) {
                        return TYPE_EDUCATION_CONTENT;
                    }

                    if (position == numItemsExperience + curriculum.getEducations().getNumtotaleducation() + 1) {
                        return TYPE_EDUCATION_ADD;
                    }
                }
            } else {
                // Skills repeat the same rules, shifted by the combined experience and education
                // rows.
                if (position == numItemsExperience + numItemsEducation) {
                    return TYPE_SKILLS_HEADER;
                } else {
                    if (curriculum.getSkills().getNumtotalskills() <= 0) {
                        if (position == numItemsExperience + numItemsEducation + 1) {
                            return TYPE_SKILLS_EMPTY;
                        } else {
                            return TYPE_SKILLS_ADD;
                        }
                    }

                    if (position <= numItemsExperience + numItemsEducation + curriculum.getSkills().getNumtotalskills()) {
                        return TYPE_SKILLS_CONTENT;
                    }

                    if (position == numItemsExperience + numItemsEducation + curriculum.getSkills().getNumtotalskills() + 1) {
                        return TYPE_SKILLS_ADD;
                    }
                }
            }
        }

        // Reached only for positions that fall in no section's range.
        return 0;
    }

    @Override
    public int getItemCount() {
        // Each section counts a header and an add row (2), plus either its entries or one empty
        // row; a total of zero or below also gives one empty row. Example: 2 experiences, 0
        // educations and 3 skills give 4 + 3 + 5 = 12 rows. Experience is header 0, entries 1–2
        // and add 3; education is header 4, empty 5 and add 6; skills are header 7, entries 8–10
        // and add 11.
        numItemsExperience = 2;

        if (curriculum.getExperiences().getNumtotalexperience() > 0) {
            numItemsExperience += curriculum.getExperiences().getNumtotalexperience();
        } else {
            numItemsExperience += 1;
        }

        numItemsEducation = 2;

        if(curriculum.getEducations().getNumtotaleducation() > 0) {
            numItemsEducation += curriculum.getEducations().getNumtotaleducation();
        } else {
            numItemsEducation += 1;
        }

        numItemsSkills = 2;

        if(curriculum.getSkills().getNumtotalskills() > 0) {
            numItemsSkills += curriculum.getSkills().getNumtotalskills();
        } else {
            numItemsSkills += 1;
        }

        return numItemsExperience + numItemsEducation + numItemsSkills;
    }

    /**
     * Common base type, so the adapter is declared with one holder type and onBindViewHolder
     * downcasts per view type.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        public CustomViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the title and image from curriculum_header_item; onBindViewHolder fills both with each
     * section's text and icon.
     */
    public class HeaderViewHolder extends CustomViewHolder {
        public TextView headerTitle;
        public ImageView headerImage;
        protected View mRootView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerTitle = (TextView)itemView.findViewById(R.id.header_title);
            headerImage = (ImageView)itemView.findViewById(R.id.header_image);
            mRootView = itemView;
        }
    }

    /**
     * Used for experience and education entries. onBindViewHolder makes mRootView, the whole row,
     * clickable to open the edit form.
     */
    public class ContentViewHolder extends CustomViewHolder {
        public TextView contentTitle;
        public TextView contentLocation;
        public TextView contentYear;
        protected View mRootView;

        public ContentViewHolder(View itemView) {
            super(itemView);
            contentTitle = (TextView)itemView.findViewById(R.id.content_title);
            contentLocation = (TextView)itemView.findViewById(R.id.content_location);
            contentYear = (TextView)itemView.findViewById(R.id.content_year);
            mRootView = itemView;
        }
    }

    /**
     * Holds the empty-state text line from curriculum_empty_item.
     */
    public class EmptyViewHolder extends CustomViewHolder {
        public TextView emptyText;
        protected View mRootView;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            emptyText = (TextView)itemView.findViewById(R.id.empty_text);
            mRootView = itemView;
        }
    }

    /**
     * Both the button and the whole row receive the same click listener in onBindViewHolder.
     */
    public class AddViewHolder extends CustomViewHolder {
        public Button addButton;
        protected View mRootView;

        public AddViewHolder(View itemView) {
            super(itemView);
            addButton = (Button) itemView.findViewById(R.id.add_button);
            mRootView = itemView;
        }
    }

    /**
     * Holds the skill name and its delete button from curriculum_skill_item.
     */
    public class SkillContentViewHolder extends CustomViewHolder {
        public TextView skill;
        public ImageButton skillDeleteButton;
        protected View mRootView;

        public SkillContentViewHolder(View itemView) {
            super(itemView);
            skill = (TextView)itemView.findViewById(R.id.skill_name);
            skillDeleteButton = (ImageButton) itemView.findViewById(R.id.delete_skill_button);
            mRootView = itemView;
        }
    }

    /**
     * Chains two requests that share one progress dialog: the delete itself, then, if it succeeds,
     * a reload of the main curriculum whose result replaces this adapter's data. It reads mContext
     * and preferenceManager, which onCreateViewHolder has set by the time any delete button
     * exists.
     */
    private void deleteCurriculumSkill(String skillid) {
        ProgressDialog progressDialogLoad = ProgressDialogGenerator.generate(mContext);

        progressDialogLoad.show();

        // Handles the reload. On an OK result, the response's curriculum becomes the adapter's
        // data and notifyDataSetChanged makes the list recount and rebind every row.
        MainCurriculumResponseListener responseListener = new MainCurriculumResponseListener<MainCurriculumResponse>(MainCurriculumResponse.class, mContext, progressDialogLoad) {

            @Override
            public void onGetMainCurriculumSuccessfull(MainCurriculumResponse response) {
                // Integer.valueOf throws NumberFormatException if the result is not numeric text.
                int result = Integer.valueOf(response.getResult());

                if(result == AppConstants.K_API_RESPONSE_RESULT_OK) {
                    curriculum = response.getCurriculum();
                    // Later taps read getCurriculumId() from this object, so the id carried
                    // separately in the response is set on it.
                    curriculum.setCurriculumId(response.getCurriculumId());

                    MainCurriculumRecyclerViewAdapter.this.notifyDataSetChanged();
                } else if(result == AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN) {
                    IOUtils.createErrorDialog(mContext, mContext.getString(R.string.alert_title), "La sesión ha caducado");

                    RequestUtils.logoutUser(Trabajosandroid.getAppContext());
                } else {
                    IOUtils.createErrorDialog(mContext, mContext.getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
                }
            }

            @Override
            public void onGetMainCurriculumError(ResponseError responseError) {
                IOUtils.createErrorDialog(mContext, mContext.getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
            }
        };

        // Handles the delete response. Only an OK result starts the reload, so a rejected delete
        // leaves the list as it was.
        MainCurriculumResponseListener responseListenerDelete = new MainCurriculumResponseListener<MainCurriculumResponse>(MainCurriculumResponse.class, mContext, progressDialogLoad) {

            @Override
            public void onGetMainCurriculumSuccessfull(MainCurriculumResponse response) {
                int result = Integer.valueOf(response.getResult());

                if(result == AppConstants.K_API_RESPONSE_RESULT_OK) {
                    // The same dialog is shown again for the reload request.
                    progressDialogLoad.show();
                    // The reload uses the user id stored in preferences and reports through
                    // responseListener above.
                    CurriculumsRepository.getInstance(mContext).getMainCurriculum(responseListener, new GenericVolleyResponseErrorListener(mContext) {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Dismisses the shared dialog before the generic Volley handler runs,
                            // so a network failure during the reload does not leave it showing.
                            progressDialogLoad.dismiss();
                            super.onErrorResponse(error);
                        }
                    }, preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID));
                } else if(result == AppConstants.K_API_RESPONSE_RESULT_INVALID_TOKEN) {
                    IOUtils.createErrorDialog(mContext, mContext.getString(R.string.alert_title), "La sesión ha caducado");

                    RequestUtils.logoutUser(Trabajosandroid.getAppContext());
                } else {
                    IOUtils.createErrorDialog(mContext, mContext.getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
                }
            }

            @Override
            public void onGetMainCurriculumError(ResponseError responseError) {
                IOUtils.createErrorDialog(mContext, mContext.getString(R.string.alert_title), "Ha ocurrido un error. Inténtalo más tarde.");
            }
        };

        // Sends the stored user id, the current curriculum id and the skill id. On success,
        // responseListenerDelete starts the reload.
        CurriculumsRepository.getInstance(mContext).deleteCurriculumSkill(responseListenerDelete, new GenericVolleyResponseErrorListener(mContext) {
            // Same dismissal rule for a network failure on the delete request itself.
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialogLoad.dismiss();
                super.onErrorResponse(error);
            }
        },preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_USERID), curriculum.getCurriculumId(), skillid);

    }
}
