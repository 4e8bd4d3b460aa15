package a.b.c.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import a.b.c.R;

/**
 * Pull-to-refresh around a content screen. onRefresh() runs for the first load (after the
 * subclass's onCreateView body), on a pull and on a tap on the reload or empty state.
 */
public abstract class AbsRefreshFragment extends AbsContentFragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mSwipe;

    @Override
    public abstract void onRefresh();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSwipe = new SwipeRefreshLayout(mActivity);
        mSwipe.addView(mRootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mSwipe.setOnRefreshListener(this);
        mRootView = mSwipe;
        View view = super.onCreateView(inflater, container, savedInstanceState);
        onRefresh();
        return view;
    }

    @Override
    void retry() {
        show(R.id.abc_loading);
        onRefresh();
    }

    public void refreshComplete() {
        if (mSwipe != null) {
            mSwipe.setRefreshing(false);
        }
    }
}
