/*
 * Hosts the posture screen: a header with its title and a radio group whose four buttons switch
 * between four ContainerFragment tabs for photo, action, back and side data. onCreateView creates
 * the containers, tells each one its tab through ARG_TYPE, adds them to the child fragment manager
 * once and shows the photo tab. onCheckedChanged then hides three tabs and shows the chosen one.
 * Hide and show act on the four fields, so these must hold the instances that are actually in the
 * manager.
 */
package com.tellatra.fitness.fragment;

import a.b.c.fragment.BaseFragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.github.elvitec.header.HeaderManager;
import com.tellatra.fitness.R;

public class PostureFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener{

    /**
     * The four tab containers. When the view is re-created they are replaced by the instances
     * found in the child manager.
     */
    private ContainerFragment fragmentPhoto;
    private ContainerFragment fragmentAction;
    private ContainerFragment fragmentBack;
    private ContainerFragment fragmentSide;

    /**
     * Creates the fragment with an empty argument bundle, which nothing in this class reads.
     */
    public static PostureFragment newInstance() {
        Bundle args = new Bundle();
        PostureFragment fragment = new PostureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The root view is set before the base call at the end, whose returned view is what this
        // method gives back.
        mRootView = inflater.inflate(R.layout.fragment_posture, container, false);

        new HeaderManager().init(mActivity, mRootView)
                .title("体态");

        ((RadioGroup)mRootView.findViewById(R.id.radioGroup)).setOnCheckedChangeListener(this);

        Bundle args = new Bundle();
        // ARG_TYPE tells each container which tab it holds.
        args.putInt(ContainerFragment.ARG_TYPE, ContainerFragment.FRAG_TAB_PHOTO);
        fragmentPhoto = ContainerFragment.newInstance(args);

        args = new Bundle();
        args.putInt(ContainerFragment.ARG_TYPE, ContainerFragment.FRAG_TAB_ACTION);
        fragmentAction = ContainerFragment.newInstance(args);

        args = new Bundle();
        args.putInt(ContainerFragment.ARG_TYPE, ContainerFragment.FRAG_TAB_BACK);
        fragmentBack = ContainerFragment.newInstance(args);

        args = new Bundle();
        args.putInt(ContainerFragment.ARG_TYPE, ContainerFragment.FRAG_TAB_SIDE);
        fragmentSide = ContainerFragment.newInstance(args);


        // All four tabs are added once and then only hidden or shown, so each keeps its loaded
        // data and scroll position. The numeric suffixes keep the four tags distinct. A re-created
        // view finds them still in the child manager (kept while the view was gone, or restored
        // after a rotation), and those are used instead of being added again.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (getChildFragmentManager().findFragmentByTag(PosturePhotoFragment.class.getSimpleName()+"1") == null) {
            transaction.add(R.id.container , fragmentPhoto,PosturePhotoFragment.class.getSimpleName()+"1")
                    .add(R.id.container , fragmentAction,PostureActionFragment.class.getSimpleName()+"2")
                    .add(R.id.container , fragmentBack,PostureBackFragment.class.getSimpleName()+"3")
                    .add(R.id.container , fragmentSide,PostureSideFragment.class.getSimpleName()+"4");
        } else {
            // The containers built just above are dropped in favour of the ones already added, so
            // the fields point at the fragments that later hide and show calls must reach.
            fragmentPhoto = (ContainerFragment) getChildFragmentManager().findFragmentByTag(PosturePhotoFragment.class.getSimpleName()+"1");
            fragmentAction = (ContainerFragment) getChildFragmentManager().findFragmentByTag(PostureActionFragment.class.getSimpleName()+"2");
            fragmentBack = (ContainerFragment) getChildFragmentManager().findFragmentByTag(PostureBackFragment.class.getSimpleName()+"3");
            fragmentSide = (ContainerFragment) getChildFragmentManager().findFragmentByTag(PostureSideFragment.class.getSimpleName()+"4");
        }
        // Whether the tabs were just added or found again, the photo tab shows first and the rest
        // are hidden. commitAllowingStateLoss lets the commit run even after state was saved, but
        // then the change may not be restored.
        transaction.hide(fragmentAction)
                .hide(fragmentBack)
                .hide(fragmentSide)
                .show(fragmentPhoto)
                .commitAllowingStateLoss();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // rb_0 to rb_3 select photo, action, back and side. Each button hides the other three tabs
        // and shows its own, and any other id changes nothing.
        switch (checkedId){
            case R.id.rb_0:
                getChildFragmentManager().beginTransaction()
                        .hide(fragmentAction)
                        .hide(fragmentBack)
                        .hide(fragmentSide)
                        .show(fragmentPhoto)
                        .commitAllowingStateLoss();
                break;
            case R.id.rb_1:
                getChildFragmentManager().beginTransaction()
                        .hide(fragmentPhoto)
                        .hide(fragmentBack)
                        .hide(fragmentSide)
                        .show(fragmentAction)
                        .commitAllowingStateLoss();
                break;
            case R.id.rb_2:
                getChildFragmentManager().beginTransaction()
                        .hide(fragmentPhoto)
                        .hide(fragmentAction)
                        .hide(fragmentSide)
                        .show(fragmentBack)
                        .commitAllowingStateLoss();
                break;
            case R.id.rb_3:
                getChildFragmentManager().beginTransaction()
                        .hide(fragmentPhoto)
                        .hide(fragmentAction)
                        .hide(fragmentBack)
                        .show(fragmentSide)
                        .commitAllowingStateLoss();
                break;
        }
    }
}
