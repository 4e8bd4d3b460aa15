/*
 * Shows one of four posture screens inside a container layout, picked by the integer type stored
 * under ARG_TYPE in the fragment's arguments. onCreateView inflates the container layout into the
 * inherited mRootView, runs reload to hand the chosen child fragment to showContent, and then
 * returns the base class's view.
 */
package com.tellatra.fitness.fragment;

import a.b.c.fragment.AbsContainerFragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellatra.fitness.R;

public class ContainerFragment extends AbsContainerFragment {

    /**
     * Type codes read by reload. Only the four posture codes, 101 to 104, pick a child here; every
     * other code, including FRAG_TAB_0 and the 200 to 401 range, shows nothing.
     */
    public static final int FRAG_TAB_0 = 100;
    public static final int FRAG_TAB_PHOTO = 101;
    public static final int FRAG_TAB_ACTION = 102;
    public static final int FRAG_TAB_BACK = 103;
    public static final int FRAG_TAB_SIDE = 104;
    public static final int FRAG_TAB_1_0 = 200;
    public static final int FRAG_TAB_1_1 = 201;
    public static final int FRAG_NEWS_ME = 300;
    public static final int FRAG_VALIDATE = 301;
    public static final int FRAG_TAB_2_0 = 400;
    public static final int FRAG_TAB_2_1 = 401;

    public static final String ARG_TYPE = "ARG_TYPE";

    public static ContainerFragment newInstance(Bundle bundle) {
        ContainerFragment fragment = new ContainerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated into mRootView before reload runs, so the child is shown while
        // the view is being built.
        mRootView = inflater.inflate(R.layout.layout_container, container, false);
        reload();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void reload() {
        Bundle bundle = getArguments();
        // The arguments must be set, as newInstance does, or this throws. A missing ARG_TYPE gives
        // -1, which matches no branch and leaves the container empty. For example, 103 shows
        // PostureBackFragment.
        int type = bundle.getInt(ARG_TYPE, -1);
        if (type == ContainerFragment.FRAG_TAB_PHOTO) {
            showContent(PosturePhotoFragment.newInstance());
        } else if (type == ContainerFragment.FRAG_TAB_ACTION) {
            showContent(PostureActionFragment.newInstance());
        } else if (type == ContainerFragment.FRAG_TAB_BACK) {
            showContent(PostureBackFragment.newInstance());
        } else if (type == ContainerFragment.FRAG_TAB_SIDE) {
            showContent(PostureSideFragment.newInstance());
        }
    }
}
