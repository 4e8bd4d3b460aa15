/*
 * Checks the refresh flow of AbsRefreshFragment inside a real host activity. Adding the fragment
 * calls onRefresh once and shows the loading view. After showReload, a tap on the loading view's
 * holder calls onRefresh again, and hideLoading hides that holder.
 */
package a.b.c.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import a.b.c.R;
import a.b.c.activity.BaseActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AbsRefreshFragmentTest {

    public static class Probe extends AbsRefreshFragment {
        int refreshes;
        boolean listReady;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mRootView = inflater.inflate(R.layout.layout_container, container, false);
            // Set before the super call, so any onRefresh the base class runs from there is
            // counted, while calls made before the view exists are not.
            listReady = true;
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onRefresh() {
            if (listReady) {
                refreshes++;
            }
        }
    }

    @Test
    public void firstLoadAndReloadTapRunOnRefresh() {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Probe probe = new Probe();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, probe).commit();
        // Runs the commit now so the fragment's views exist before the assertions.
        host.getSupportFragmentManager().executePendingTransactions();
        assertEquals(1, probe.refreshes);
        View loading = host.findViewById(R.id.abc_loading);
        assertEquals(View.VISIBLE, loading.getVisibility());

        // After this, the reload tap is delivered to the loading view's parent rather than to the
        // loading view itself.
        probe.showReload();
        ((View) loading.getParent()).performClick();
        assertEquals(2, probe.refreshes);
        assertEquals(View.VISIBLE, loading.getVisibility());
        probe.hideLoading();
        assertEquals(View.GONE, ((View) loading.getParent()).getVisibility());
    }
}
