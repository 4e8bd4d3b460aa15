package a.b.c.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import okhttp3.Call;

/**
 * Base of every fragment: subclasses set mRootView and return super.onCreateView, which returns it.
 */
public class BaseFragment extends Fragment {

    protected String TAG = getClass().getSimpleName();
    protected View mRootView;
    protected Activity mActivity;
    protected Call mCall;
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView != null) {
            mRootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    onAttachedToWindow();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    onDetachedFromWindow();
                }
            });
        }
        return mRootView;
    }

    /** Called when mRootView is attached to the window. */
    public void onAttachedToWindow() {
    }

    /** Called when mRootView is detached from the window. */
    public void onDetachedFromWindow() {
    }

    @Override
    public void onDestroy() {
        if (mCall != null) {
            mCall.cancel();
        }
        super.onDestroy();
    }
}
