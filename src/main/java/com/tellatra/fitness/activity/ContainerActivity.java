/*
 * Shows one of many screens inside a single activity. A caller puts an integer code under
 * EXTRA_FRAG, and reload reads that code and passes the matching fragment to showContent, which is
 * inherited from AbsContainerActivity. Some screens also read arguments from the same intent:
 * ARG_DATE as a long, ARG_ID as a string and ARG_DATA as a serialized HashMap. start launches the
 * activity with only the code, while newIntent returns the intent so callers can add those
 * arguments before starting it.
 */
package com.tellatra.fitness.activity;

import a.b.c.activity.AbsContainerActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tellatra.fitness.R;
import com.tellatra.fitness.fragment.AboutFragment;
import com.tellatra.fitness.fragment.AddCourseFragment;
import com.tellatra.fitness.fragment.AppointQRCodeFragment;
import com.tellatra.fitness.fragment.CoachDetailFragment;
import com.tellatra.fitness.fragment.CourseDetailsFragment;
import com.tellatra.fitness.fragment.CourseSortFragment;
import com.tellatra.fitness.fragment.EditProfileFragment;
import com.tellatra.fitness.fragment.ExerciseDetailsFragment;
import com.tellatra.fitness.fragment.FeedbackFragment;
import com.tellatra.fitness.fragment.MeasurementsFragment;
import com.tellatra.fitness.fragment.MineCoachFragment;
import com.tellatra.fitness.fragment.MineCourseFragment;
import com.tellatra.fitness.fragment.MsgListFragment;
import com.tellatra.fitness.fragment.PasswordFragment;
import com.tellatra.fitness.fragment.PhysicalFragment;
import com.tellatra.fitness.fragment.PostureFragment;
import com.tellatra.fitness.fragment.ReadListFragment;
import com.tellatra.fitness.fragment.SearchFragment;
import com.tellatra.fitness.fragment.SetPhoneFragment;
import com.tellatra.fitness.fragment.SettingFragment;
import com.tellatra.fitness.fragment.ValidateFragment;

import java.util.HashMap;

public class ContainerActivity extends AbsContainerActivity {

    /**
     * Intent extra keys shared by callers and reload. Each ARG_ key is read only by the screens
     * that need it.
     */
    public static final String EXTRA_FRAG = "EXTRA_FRAG";

    public static final String ARG_ID = "ARG_ID";

    public static final String ARG_DATE = "ARG_DATE";

    public static final String ARG_TYPE = "ARG_TYPE";

    public static final String ARG_DATA = "ARG_DATA";

    /**
     * Screen codes only need to be distinct. A code opens a screen only if it also has a branch in
     * reload.
     */
    public static final int FRAG_COURSE_SORT = 100;
    public static final int FRAG_COURSE_ADD = 101;
    public static final int FRAG_SEARCH = 102;
    public static final int FRAG_MSG = 103;
    public static final int FRAG_VALIDATE = 104;
    public static final int FRAG_MINE_COACH = 105;
    public static final int FRAG_COACH_DETAIL = 106;
    public static final int FRAG_MINE_COURSE = 107;
    public static final int FRAG_ABOUT = 108;
    public static final int FRAG_FEEDBACK = 109;
    public static final int FRAG_PASSWORD = 110;
    public static final int FRAG_SET_PHONE = 111;
    public static final int FRAG_POSTURE = 112;
    public static final int FRAG_MEASUREMENTS = 113;
    public static final int FRAG_PHYSICAL = 115;
    public static final int FRAG_BASE_INFO = 116;
    public static final int FRAG_COURSE_DETAILS = 117;
    public static final int FRAG_EXERCISE_DETAILS = 118;
    public static final int FRAG_READ_LIST = 119;
    public static final int FRAG_APPOINT_QR_CODE = 201;
    public static final int FRAG_SETTING = 202;

    /**
     * Only EXTRA_FRAG is set, so screens that read ARG_ID get null and screens that read ARG_DATE
     * get 0. Use newIntent when arguments are needed.
     */
    public static void start(Context context, int frag){
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra(EXTRA_FRAG, frag);
        context.startActivity(intent);
    }

    /**
     * Starts as -1 and is overwritten on every reload.
     */
    private int frag = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_container);
        reload();
    }
    @Override
    public void reload() {
        // A missing extra yields 0, which matches no code, so no fragment is shown.
        frag = getIntent().getIntExtra(EXTRA_FRAG, 0);

        if (frag == FRAG_COURSE_SORT) {
            // A missing ARG_DATE passes 0 to the fragment.
            long departTime = getIntent().getLongExtra(ARG_DATE, 0);
            showContent(CourseSortFragment.newInstance(departTime));
        } else if (frag == FRAG_COURSE_ADD) {
            String coachId = getIntent().getStringExtra(ARG_ID);
            long date = getIntent().getLongExtra(ARG_DATE, 0);
            showContent(AddCourseFragment.newInstance(coachId, date));
        } else if (frag == FRAG_SEARCH) {
            long date = getIntent().getLongExtra(ARG_DATE, 0);
            showContent(SearchFragment.newInstance(date));
        } else if (frag == FRAG_APPOINT_QR_CODE) {
            showContent(AppointQRCodeFragment.newInstance());
        } else if (frag == FRAG_SETTING) {
            showContent(SettingFragment.newInstance());
        } else if (frag == FRAG_ABOUT) {
            showContent(AboutFragment.newInstance());
        } else if (frag == FRAG_FEEDBACK) {
            showContent(FeedbackFragment.newInstance());
        } else if (frag == FRAG_MEASUREMENTS) {
            showContent(MeasurementsFragment.newInstance());
        } else if (frag == FRAG_SET_PHONE) {
            showContent(SetPhoneFragment.newInstance());
        } else if (frag == FRAG_PASSWORD) {
            showContent(PasswordFragment.newInstance());
        } else if (frag == FRAG_BASE_INFO) {
            showContent(EditProfileFragment.newInstance());
        } else if (frag == FRAG_PHYSICAL) {
            showContent(PhysicalFragment.newInstance());
        } else if (frag == FRAG_POSTURE) {

            showContent(PostureFragment.newInstance());
        } else if (frag == FRAG_MSG) {
            showContent(MsgListFragment.newInstance());
        } else if (frag == FRAG_VALIDATE) {
            // The extra must have been stored as a HashMap. Any other Serializable type throws
            // ClassCastException here, and a missing extra passes null.
            HashMap<String, String> params = (HashMap<String, String>) getIntent().getSerializableExtra(ARG_DATA);
            showContent(ValidateFragment.newInstance(params));
        } else if (frag == FRAG_MINE_COACH) {
            showContent(MineCoachFragment.newInstance());
        } else if (frag == FRAG_COACH_DETAIL) {
            String coachId = getIntent().getStringExtra(ARG_ID);
            showContent(CoachDetailFragment.newInstance(coachId));
        } else if (frag == FRAG_MINE_COURSE) {
            showContent(MineCourseFragment.newInstance());
        } else if (frag == FRAG_COURSE_DETAILS) {
            String courseId = getIntent().getStringExtra(ARG_ID);
            showContent(CourseDetailsFragment.newInstance(courseId));
        } else if (frag == FRAG_EXERCISE_DETAILS) {
            String id = getIntent().getStringExtra(ARG_ID);
            showContent(ExerciseDetailsFragment.newInstance(id));
        } else if (frag == FRAG_READ_LIST) {
            showContent(ReadListFragment.newInstance());
        }
    }

    /**
     * Returns the intent without starting it, so the caller can add ARG_ID, ARG_DATE or ARG_DATA,
     * or start it for a result.
     */
    public static Intent newIntent(Context context, int type){
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra(ContainerActivity.EXTRA_FRAG,type);
        return intent;
    }
}
