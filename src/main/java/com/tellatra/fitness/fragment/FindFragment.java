/*
 * Builds the discovery tab: it inflates the layout, titles the header, and turns a tap on the
 * partner entry into a launch of the partner training screen.
 */
package com.tellatra.fitness.fragment;

import a.b.c.fragment.BaseFragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.elvitec.header.HeaderManager;
import com.tellatra.fitness.R;
import com.tellatra.fitness.activity.PartnerTrainingActivity;

/**
 * 发现: 进入健身圈
 */
public class FindFragment extends BaseFragment implements View.OnClickListener {

    public static FindFragment newInstance() {
        return new FindFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.app_fragment_find, container, false);
        new HeaderManager().init(mActivity, mRootView).title("发现");
        mRootView.findViewById(R.id.app_find_partner).setOnClickListener(this);
        // mRootView is assigned before the call to the base class, and the value the base class
        // returns becomes this fragment's view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Only the partner entry registers this listener, so any click opens the partner training
        // screen with 0 as its second argument.
        PartnerTrainingActivity.start(mActivity, 0);
    }
}
