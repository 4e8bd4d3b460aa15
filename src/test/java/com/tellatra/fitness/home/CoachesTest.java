/*
 * Tests the "my coaches" screen and its detail screen, both opened in ContainerActivity by a
 * fragment code, against the seeded member's coaches in GymServer. One test walks the flow: paged
 * list, dialing, details with tags, share, unbind, a stale unbind, then an empty list and the bind
 * button. The detail screen is opened twice from the same Intent, so the second try unbinds a
 * coach who is no longer bound. Waits poll until views or toasts reflect the server's answers.
 */
package com.tellatra.fitness.home;

import a.b.c.TestWait;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellatra.fitness.Member;
import com.tellatra.fitness.R;
import com.tellatra.fitness.activity.ContainerActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import gymserver.GymServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** My coaches (105): paged list, call, details (106) with tags, share, unbind; "bind" opens my QR code. */
@RunWith(RobolectricTestRunner.class)
public class CoachesTest {

    @Before
    public void logIn() throws Exception {
        // Runs before each test so that the screens load the seeded member's coaches.
        Member.logIn();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Activity open(Intent intent) {
        // The Intent's fragment code decides which screen the container shows.
        return Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
    }

    private static void unbind(Activity detail) {
        detail.findViewById(R.id.header_right1).performClick();
        // Confirms the unbind dialog with its positive button.
        ShadowDialog.getLatestDialog().findViewById(a.b.c.R.id.abc_positive).performClick();
    }

    @Test
    public void coachesListCallDetailsShareUnbindAndBind() throws Exception {
        // Dropping the second coach's specialty lets the list show a row with no tags.
        GymServer.data().getJSONArray("coaches").getJSONObject(1).remove("specialty"); // 李娜 lists none
        final Activity coaches = open(ContainerActivity.newIntent(RuntimeEnvironment.getApplication(), 105));
        final RecyclerView list = coaches.findViewById(R.id.recyclerView);
        // six coaches: page 1 (five) and the last page (one); no footer is left after it.
        // Page 1 with its footer also gives six rows, so wait until the sixth row is a coach.
        TestWait.until(() -> list.getAdapter().getItemCount() == 6 && list.getChildCount() == 6
                && list.getChildAt(5).findViewById(R.id.tv_coach) != null);
        // The last page's single coach sits in the sixth row.
        assertEquals("赵磊", text(list.getChildAt(5), R.id.tv_coach));
        // The second row has no tag views, since its specialty was removed.
        assertEquals(0, ((ViewGroup) list.getChildAt(1).findViewById(R.id.fb_layout)).getChildCount());

        list.getChildAt(0).findViewById(R.id.iv_phone).performClick();
        Intent dial = shadowOf(coaches).getNextStartedActivity();
        // Tapping the phone icon opens the dialer with the coach's number, and does not place a
        // call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13600000001", dial.getDataString());

        list.getChildAt(0).findViewById(R.id.ll_content).performClick();
        Intent open = shadowOf(coaches).getNextStartedActivity();
        // A row tap asks the container for the detail fragment; 0 would mean the extra is missing.
        assertEquals(ContainerActivity.FRAG_COACH_DETAIL, open.getIntExtra(ContainerActivity.EXTRA_FRAG, 0));
        final Activity detail = open(open);
        TestWait.until(() -> "张伟".equals(text(detail.getWindow().getDecorView(), R.id.tv_name)));
        ViewGroup tags = detail.findViewById(R.id.fb_layout);
        // The detail shows two tags; the second is checked by its text.
        assertEquals(2, tags.getChildCount());
        assertEquals("力量训练", ((TextView) tags.getChildAt(1)).getText().toString());

        detail.findViewById(R.id.header_right0).performClick();
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("分享到", shadowOf(share).getTitle().toString());
        // The share dialog lists 6 targets.
        assertEquals(6, share.getListView().getAdapter().getCount());

        unbind(detail);
        TestWait.until(detail::isFinishing);
        // The server now lists 5 coaches for the first member.
        assertEquals(5, GymServer.data().getJSONArray("members").getJSONObject(0).getJSONArray("coaches").length());
        // The list reloads to 5 rows after the unbind.
        TestWait.until(() -> list.getChildCount() == 5);
        // The former second row is now first, so the first coach was the one removed.
        assertEquals("李娜", text(list.getChildAt(0), R.id.tv_coach));

        // unbinding a coach no longer bound: the server's message, and the screen stays
        Activity stale = open(open);
        unbind(stale);
        TestWait.until(() -> "您还未绑定该教练".equals(ShadowToast.getTextOfLatestToast()));
        // A refused unbind leaves the detail screen open.
        assertFalse(stale.isFinishing());

        // Clears all of the member's coaches so that the refresh returns none.
        GymServer.data().getJSONArray("members").getJSONObject(0).put("coaches", new JSONArray());
        Ui.pull(coaches.findViewById(R.id.container), SwipeRefreshLayout.class);
        // With no coaches the empty view shows and the list has no rows.
        TestWait.until(() -> coaches.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getChildCount());
        coaches.findViewById(R.id.txt_band).performClick();
        // The bind button asks the container for the QR-code fragment.
        assertEquals(ContainerActivity.FRAG_APPOINT_QR_CODE,
                shadowOf(coaches).getNextStartedActivity().getIntExtra(ContainerActivity.EXTRA_FRAG, 0));
    }
}
