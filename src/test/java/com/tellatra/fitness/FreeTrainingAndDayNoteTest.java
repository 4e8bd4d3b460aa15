/*
 * Logs in the seeded member before each test, then drives screens against GymServer and checks
 * both the views and the server's stored data. The first test loads TrainingActivity's class list
 * and opens one class. The second picks pictures, uploads them and posts a note through
 * FriendsCircleActivity, then waits for the record tab to show the note.
 */
package com.tellatra.fitness;

import a.b.c.TestWait;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tellatra.fitness.activity.ContainerActivity;
import com.tellatra.fitness.activity.FriendsCircleActivity;
import com.tellatra.fitness.activity.MainActivity;
import com.tellatra.fitness.activity.TrainingActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import gymserver.GymServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Free training (home tab) lists the free classes and opens one; the day's note posts text and pictures, and the record tab shows them. */
@RunWith(RobolectricTestRunner.class)
public class FreeTrainingAndDayNoteTest {

    @Before
    public void logIn() throws Exception {
        Member.logIn();
    }

    @Test
    public void freeTrainingListsClassesAndOpensDetails() throws Exception {
        Activity activity = Robolectric.buildActivity(TrainingActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The list fills asynchronously from the server, so the test waits until the adapter holds
        // more than one item.
        TestWait.until(() -> list.getAdapter().getItemCount() > 1);
        JSONArray classes = GymServer.data().getJSONArray("classes");
        JSONObject first = null;
        // Walking from last to first leaves first holding the lowest-index class without a
        // "member" key. For example, [A(member), B, C] gives B; if every class has a member, first
        // stays null.
        for (int i = classes.length() - 1; i >= 0; i--) {
            first = classes.getJSONObject(i).has("member") ? first : classes.getJSONObject(i);
        }
        assertEquals(first.getString("class_name"), ((TextView) list.getChildAt(0).findViewById(R.id.txt_title)).getText().toString());
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Clicking the first row starts ContainerActivity on the exercise-details fragment,
        // passing the chosen class's id.
        assertEquals(ContainerActivity.FRAG_EXERCISE_DETAILS, intent.getIntExtra(ContainerActivity.EXTRA_FRAG, 0));
        assertEquals(first.getString("class_id"), intent.getStringExtra(ContainerActivity.ARG_ID));
    }

    @Test
    public void dayNoteFromTheRecordTabPostsTextAndUploadedPicturesAndTheTabShowsThem() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Four small PNGs are written to the public pictures directory for the picker to find,
        // although the note is expected to carry three pictures.
        for (int i = 0; i < 4; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(pictures, i + ".png"))) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.radioGroup).findViewById(R.id.rb_1)).setChecked(true);
        final View tab = main.getSupportFragmentManager().findFragmentByTag("TabFragment_1").getView();
        tab.findViewById(R.id.fab).performClick();
        // The first item of the fab's dialog starts FriendsCircleActivity. The test builds that
        // activity from the intent MainActivity started.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        final Activity activity = Robolectric.buildActivity(FriendsCircleActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((TextView) activity.findViewById(R.id.et_content)).setText("练了腿");
        // The last dialog is remembered so the wait below can tell the upload dialog apart from
        // any earlier one.
        final Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.iv_img1).performClick();
        // the upload dialog closes when the last picture is stored
        TestWait.until(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
        // header_right0 is the header's right0 slot, which posts the note.
        activity.findViewById(R.id.header_right0).performClick();
        TestWait.until(activity::isFinishing);
        JSONObject note = GymServer.data().getJSONArray("notes").getJSONObject(0);
        assertEquals("练了腿", note.getString("remark"));
        assertEquals(3, note.getJSONArray("pic_array").length());
        // Stored picture addresses point at the local server on any port, under /files/, with a
        // 32-hex-digit name ending in .jpg.
        assertTrue(note.getJSONArray("pic_array").getString(0).matches("http://127\\.0\\.0\\.1:\\d+/files/[0-9a-f]{32}\\.jpg"));
        // The tab refreshes asynchronously, so the test waits for its text; iv_img3 being visible
        // shows the third picture is displayed.
        TestWait.until(() -> ((TextView) tab.findViewById(R.id.tv_content)).getText().toString().equals("练了腿"));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.iv_img3).getVisibility());
    }
}
