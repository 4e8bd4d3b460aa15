/*
 * Robolectric tests that drive the container activity through its course, free-class, reading-list
 * and QR-code screens against the local gym server, checking the views each screen fills and the
 * intents it starts. Each test logs a member in, opens a screen by fragment number through open,
 * waits on TestWait for loading to finish, then taps rows through Ui and reads the started intent
 * from the activity's shadow. The last test replaces the server's request handler through a system
 * property, later calls GymServer.start, and edits the server data in place, so the screens opened
 * after each step see the changed answers.
 */
package com.tellatra.fitness.home;

import a.b.c.TestWait;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.sun.net.httpserver.HttpHandler;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tellatra.fitness.Member;
import com.tellatra.fitness.R;
import com.tellatra.fitness.activity.ContainerActivity;
import com.tellatra.fitness.activity.WebpageView;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import gymserver.GymServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My courses (107) and a course (117), a free class (118), the reading list (119), my QR code (201). */
@RunWith(RobolectricTestRunner.class)
public class CoursesAndReadingTest {

    @Before
    public void logIn() throws Exception {
        // Runs before every test, so each screen opens with a member logged in.
        Member.logIn();
    }

    /**
     * The casts are unchecked, so a wrong id or a view that is not a TextView fails with a
     * NullPointerException or ClassCastException rather than with an assertion message.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * setup takes the activity through create, start and resume. id goes in as ARG_ID and may be
     * null for screens that need none, as with 107, 119 and 201.
     */
    private static Activity open(int frag, String id) {
        return Robolectric.buildActivity(ContainerActivity.class,
                ContainerActivity.newIntent(RuntimeEnvironment.getApplication(), frag).putExtra(ContainerActivity.ARG_ID, id)).setup().get();
    }

    /** Waits for the list's rows, taps the given one and returns the video it plays. */
    private static String playVideo(Activity activity, int rows, int row) throws Exception {
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Rows are added after an asynchronous load, so tapping earlier would hit a missing child;
        // the exact count also checks how many rows the screen lists.
        TestWait.until(() -> list.getChildCount() == rows);
        // The tap is a down and an up at the row's centre in list coordinates, so the
        // RecyclerView's own touch handling chooses the row.
        Ui.tap(list, list.getChildAt(row));
        // getNextStartedActivity removes the returned intent, so each intent can be read only
        // once.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        // Callers check only the end of this string, so the host part is never pinned.
        return play.getDataString();
    }

    @Test
    public void myCoursesOpenACourseThatPlaysAndShares() throws Exception {
        Activity courses = open(107, null);
        final RecyclerView list = courses.findViewById(R.id.recyclerView);
        TestWait.until(() -> list.getChildCount() == 3);
        // Index 2 is the third row, which is the course opened below with id 1.
        assertEquals("胸背强化课", text(list.getChildAt(2), R.id.txt_title));
        Ui.tap(list, list.getChildAt(2));
        // The tap starts the details screen in a new container activity instead of changing this
        // screen, so the intent is read here and built by hand.
        Intent open = shadowOf(courses).getNextStartedActivity();
        assertEquals(ContainerActivity.FRAG_COURSE_DETAILS, open.getIntExtra(ContainerActivity.EXTRA_FRAG, 0));
        assertEquals("1", open.getStringExtra(ContainerActivity.ARG_ID));

        // Robolectric records the started intent but does not launch it, so the course screen is
        // built from that intent explicitly.
        Activity course = Robolectric.buildActivity(ContainerActivity.class, open).setup().get();
        String video = playVideo(course, 4, 1);
        assertTrue(video.endsWith("/files/ex1.mp4"));
        View page = course.getWindow().getDecorView();
        assertEquals("胸背强化课", text(page, R.id.header_title));
        assertEquals("张伟", text(page, R.id.txt_name));
        RecyclerView actions = course.findViewById(R.id.recyclerView);
        assertEquals("杠铃卧推", text(actions.getChildAt(1), R.id.txt_title));
        assertEquals("4*10千克 3*8千克", text(actions.getChildAt(1), R.id.txt_content));
        // The same header_right0 id does something different on each screen: here it opens a share
        // dialog, and on the courses screen below it opens the appointment QR code.
        course.findViewById(R.id.header_right0).performClick();
        assertEquals("分享到", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        courses.findViewById(R.id.header_right0).performClick();
        assertEquals(ContainerActivity.FRAG_APPOINT_QR_CODE,
                shadowOf(courses).getNextStartedActivity().getIntExtra(ContainerActivity.EXTRA_FRAG, 0));
    }

    @Test
    public void freeClassShowsItsActionsAndPlaysAVideo() throws Exception {
        // Fragment 118 takes the free class id as a string extra; row 2 of the three rows is the
        // one that plays a video.
        Activity free = open(118, "11");
        String video = playVideo(free, 3, 2);
        assertTrue(video.endsWith("/files/ex10.mp4"));
        View page = free.getWindow().getDecorView();
        assertEquals("新手入门", text(page, R.id.txt_title));
        assertEquals("180", text(page, R.id.txt_heat));
        assertEquals("2", text(page, R.id.txt_count));
        assertEquals("箭步蹲", text(((RecyclerView) free.findViewById(R.id.recyclerView)).getChildAt(2), R.id.txt_title));
    }

    @Test
    public void readingListPagesToTheEndAndOpensAnArticle() throws Exception {
        Activity reading = open(119, null);
        final ListView list = reading.findViewById(R.id.listView);
        // The adapter's count includes the load-more footer, so the footer is subtracted to count
        // articles only.
        TestWait.until(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 5);
        // A long scroll brings the footer into view, which is expected to fetch the second page
        // and raise the count from five to seven.
        list.scrollListBy(2000);
        TestWait.until(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 7);
        // Once all seven articles are listed the more-footer is hidden, so no further page is
        // asked for.
        assertEquals(View.GONE, reading.findViewById(a.b.c.R.id.abc_more).getVisibility());
        // A null view still passes position 6, the seventh and last article, to the item listener.
        list.performItemClick(null, 6, 6);
        Intent web = shadowOf(reading).getNextStartedActivity();
        assertEquals(WebpageView.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra(WebpageView.EXTRA_URL).endsWith("/files/news1.html"));
    }

    @Test
    public void myQrCodeHoldsMyIdBesideMyNickname() throws Exception {
        Activity qr = open(201, null);
        // The nickname comes from the logged-in member's data.
        assertEquals("健身达人", ((TextView) qr.findViewById(R.id.tv_name)).getText().toString());
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_image)).getDrawable()).getBitmap();
        // getPixels fills the array row by row with a stride equal to the width, which is the
        // layout RGBLuminanceSource reads.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // ZXing decodes the QR image drawn on screen, and its text must be the member id "1".
        assertEquals("1", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void unknownCourseShowsReloadAndNoCoursesShowEmpty() throws Exception {
        // Course id 99 is not in the server data, so the screen must give up, show the reload view
        // and toast an error.
        Activity course = open(117, "99");
        final View reload = course.findViewById(a.b.c.R.id.abc_reload);
        TestWait.until(() -> reload.getVisibility() == View.VISIBLE);
        assertEquals("课程不存在", ShadowToast.getTextOfLatestToast());

        // an answer of success that holds no course: reload again, no crash
        ((AtomicReference<HttpHandler>) System.getProperties().get("gymserver.handler")).set(x -> {
            // While this handler is set, each request is answered with status 200 and a body that
            // holds only the success flag and no data.
            byte[] body = "{\"type\":true}".getBytes();
            // sendResponseHeaders needs the exact body length, so the byte count is passed rather
            // than the length of the string.
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            // Closing the exchange ends the response; without it the client would keep waiting for
            // more body.
            x.close();
        });
        // Even a known id now gets an answer with no course, and the screen must show reload
        // instead of failing on the missing fields.
        Activity empty = open(117, "1");
        TestWait.until(() -> empty.findViewById(a.b.c.R.id.abc_reload).getVisibility() == View.VISIBLE);
        // The exercise details screen gets the same empty answer and must also fall back to
        // reload.
        Activity exercise = open(ContainerActivity.FRAG_EXERCISE_DETAILS, "1");
        TestWait.until(() -> exercise.findViewById(a.b.c.R.id.abc_reload).getVisibility() == View.VISIBLE);
        // After this call the courses screen below is expected to read the edited server data
        // rather than the fixed body.
        GymServer.start();

        JSONArray classes = GymServer.data().getJSONArray("classes");
        // The loop runs backwards so that a removal does not shift indexes still to be visited;
        // going forwards would skip the entry that follows each removed one.
        for (int i = classes.length() - 1; i >= 0; i--) {
            // optString gives an empty string when "member" is missing, so entries without a
            // member are kept.
            if ("1".equals(classes.getJSONObject(i).optString("member"))) {
                classes.remove(i);
            }
        }
        final Activity courses = open(107, null);
        // With no classes left for member 1, the courses screen shows its empty view instead of a
        // list.
        TestWait.until(() -> courses.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
    }
}
