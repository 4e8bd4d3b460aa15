package a.b.c.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import okhttp3.Call;

/**
 * Base of every activity: the request handle (cancelled on destroy) and a main-thread handler.
 */
public class BaseActivity extends AppCompatActivity {

    protected String TAG = getClass().getSimpleName();
    protected Activity mActivity = this;
    protected Call mCall;
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    private Fragment mResultFragment;

    public void onClick(View v) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * support-v4 19.1.0 hands a nested fragment's result to a top-level fragment of the same
     * index, so such a request is started here and its result handed back to that fragment.
     */
    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        if (fragment.getParentFragment() == null || requestCode == -1) {
            super.startActivityFromFragment(fragment, intent, requestCode);
        } else {
            mResultFragment = fragment;
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment fragment = mResultFragment;
        if (fragment != null && (requestCode >> 16) == 0) {
            mResultFragment = null;
            fragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        if (mCall != null) {
            mCall.cancel();
        }
        super.onDestroy();
    }
}
