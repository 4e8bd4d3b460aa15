package a.b.c.fragment;

import android.support.v4.app.Fragment;

import a.b.c.R;

/**
 * Shows one child fragment at a time in R.id.container of mRootView (layout_container); usable
 * while the subclass's onCreateView runs.
 */
public abstract class AbsContainerFragment extends BaseFragment {

    public abstract void reload();

    public void showContent(Fragment fragment) {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.container, fragment).commitAllowingStateLoss();
    }
}
