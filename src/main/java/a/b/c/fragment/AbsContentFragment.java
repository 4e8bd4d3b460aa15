package a.b.c.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import a.b.c.R;
import a.b.c.activity.AbsContainerActivity;

/**
 * A content screen under a state layer (R.layout.abc_state) that starts out loading; the layer
 * leaves the title bar (R.id.header) free. Tapping the reload or empty state runs retry().
 */
public class AbsContentFragment extends BaseFragment {

    private View mState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(mActivity);
        frame.addView(mRootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mState = inflater.inflate(R.layout.abc_state, frame, false);
        View header = mRootView.findViewById(R.id.header);
        if (header != null && header.getLayoutParams() != null) {
            ((FrameLayout.LayoutParams) mState.getLayoutParams()).topMargin = Math.max(0, header.getLayoutParams().height);
        }
        frame.addView(mState);
        mState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mState.findViewById(R.id.abc_loading).getVisibility() != View.VISIBLE) {
                    retry();
                }
            }
        });
        mRootView = frame;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /** Runs the host's reload(): the container fragment's, else the container activity's. */
    void retry() {
        Fragment parent = getParentFragment();
        if (parent instanceof AbsContainerFragment) {
            ((AbsContainerFragment) parent).reload();
        } else if (mActivity instanceof AbsContainerActivity) {
            ((AbsContainerActivity) mActivity).reload();
        }
    }

    void show(int id) {
        mState.setVisibility(View.VISIBLE);
        for (int child : new int[]{R.id.abc_loading, R.id.abc_reload, R.id.abc_empty}) {
            mState.findViewById(child).setVisibility(child == id ? View.VISIBLE : View.GONE);
        }
    }

    public void hideLoading() {
        if (mState != null) {
            mState.setVisibility(View.GONE);
        }
    }

    public void showReload() {
        if (mState != null) {
            show(R.id.abc_reload);
        }
    }

    public void showEmpty(int drawable, String text) {
        if (mState != null) {
            ((ImageView) mState.findViewById(R.id.abc_empty_icon)).setImageResource(drawable);
            ((TextView) mState.findViewById(R.id.abc_empty_text)).setText(text);
            show(R.id.abc_empty);
        }
    }
}
