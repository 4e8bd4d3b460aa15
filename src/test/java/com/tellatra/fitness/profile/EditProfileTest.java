/*
 * Drives the edit-profile container screen under Robolectric against the in-process GymServer.
 * Before each test the member logs in and the screen is opened, and the test waits until the
 * stored height shows. Tests then edit fields through the dialogs each row opens and save. All
 * helpers share the single edit activity: nickname and pick answer a row's dialog, and avatar
 * plays the gallery or camera round trip followed by the crop round trip. save clicks the header
 * button, waits for the screen to finish and returns the member record the server then holds.
 */
package com.tellatra.fitness.profile;

import a.b.c.TestWait;
import a.b.c.User;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.tellatra.fitness.Member;
import com.tellatra.fitness.R;
import com.tellatra.fitness.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import gymserver.GymServer;

import static com.tellatra.fitness.profile.Screens.*;
import static com.tellatra.fitness.activity.ContainerActivity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editing the profile (116): nickname, birth, height, weight, sex and avatar, saved through UpdateUserInfo. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    /**
     * Container activity on the base-info screen, rebuilt before each test; every helper clicks
     * views inside it.
     */
    private FragmentActivity edit;

    @Before
    public void openEditProfile() throws Exception {
        Member.logIn();
        // External storage is reported as mounted so the tests can write pictures under
        // getExternalStorageDirectory, both the gallery file and the camera output.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        edit = open(FRAG_BASE_INFO);
        // Waiting for the height to read 175cm makes sure the member's profile has loaded before a
        // test edits or reads any field.
        TestWait.until(() -> text(R.id.tv_height).equals("175cm"));
    }

    @After
    public void close() {
        // Destroys every activity built through Screens during the test, including a MainActivity
        // built inside it, and empties the list so the next test starts fresh.
        Screens.destroyAll();
    }

    private String text(int id) {
        return Screens.text(edit, id);
    }

    /**
     * Only rejected names use the returned toast. For an accepted name the latest toast may be
     * left over from an earlier step.
     */
    private String nickname(String name) {
        edit.findViewById(R.id.ll_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(name);
        dialog.findViewById(R.id.abc_positive).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Each value goes to child 2*i of the dialog's view because the pickers sit at the even child
     * positions. For example, pick(R.id.ll_age, 1995, 6) sets children 0 and 2.
     */
    private void pick(int row, int... values) {
        edit.findViewById(row).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup pickers = (ViewGroup) shadowOf(dialog).getView();
        for (int i = 0; i < values.length; i++) {
            ((NumberPicker) pickers.getChildAt(2 * i)).setValue(values[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the positive button posted to the main thread before the caller reads the
        // row text.
        ShadowLooper.idleMainLooper();
    }

    /** Picks avatar item 0 (gallery) or 1 (camera), answers as the system would, then crops. */
    private void avatar(int item, Intent answer) throws Exception {
        edit.findViewById(R.id.ll_headpic).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // The same requested intent is handed back to receiveResult below, which lets Robolectric
        // match it to its request code.
        ShadowActivity.IntentForResult asked = shadowOf(edit).getNextStartedActivityForResult();
        // No camera app runs, so for the camera the test itself creates the picture at the
        // EXTRA_OUTPUT path. The gallery case instead carries the picked file's URI in answer.
        if (item == 1) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
            picture(new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        }
        shadowOf(edit).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        // The picture's result must start the crop activity; its answer carries a 100x100 bitmap
        // under the data extra.
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
    }

    /**
     * Creates the parent directories, writes a 200x200 PNG and returns the file so calls can nest
     * inside Uri.fromFile.
     */
    private static File picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * The first record in the members array is the logged-in member whose fields the tests compare
     * with what they edited.
     */
    private JSONObject save() throws Exception {
        edit.findViewById(R.id.header_right0).performClick();
        TestWait.until(edit::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        return GymServer.data().getJSONArray("members").getJSONObject(0);
    }

    @Test
    public void editedProfileIsSavedAndShownInTheHeader() throws Exception {
        // MainActivity is built before editing so the test can later check that its profile tab
        // shows the new nickname.
        FragmentActivity main = build(MainActivity.class, null);
        View tab = main.getSupportFragmentManager().findFragmentByTag("TabFragment_2").getView();
        assertEquals("13800000000 健身达人 70kg", text(R.id.tv_account) + " " + text(R.id.tv_name) + " " + text(R.id.tv_weight));
        assertTrue(edit.findViewById(R.id.ll_modify).isShown());
        // Each pair maps a row to the screen code its click must request through EXTRA_FRAG.
        for (int[] row : new int[][]{{R.id.ll_phone, FRAG_SET_PHONE}, {R.id.ll_modify, FRAG_PASSWORD}}) {
            edit.findViewById(row[0]).performClick();
            assertEquals(row[1], shadowOf(edit).getNextStartedActivity().getIntExtra(EXTRA_FRAG, 0));
        }

        nickname("铁人三项");
        pick(R.id.ll_age, 1995, 6);
        pick(R.id.ll_height, 180);
        pick(R.id.ll_weight, 65);
        edit.findViewById(R.id.rb_sex_female).performClick();
        File gallery = picture(new File(Environment.getExternalStorageDirectory(), "DCIM/a.png"));
        avatar(0, new Intent().setData(Uri.fromFile(gallery)));
        // The age shown is the current year minus 1995, so the expected text is computed from
        // Calendar rather than fixed.
        assertEquals("铁人三项 " + (Calendar.getInstance().get(Calendar.YEAR) - 1995) + "岁 180cm 65kg",
                text(R.id.tv_name) + " " + text(R.id.tv_age) + " " + text(R.id.tv_height) + " " + text(R.id.tv_weight));

        JSONObject m = save();
        Calendar birth = Calendar.getInstance();
        // The server keeps birth in seconds, hence the factor 1000 to get milliseconds.
        birth.setTimeInMillis(m.getLong("birth") * 1000);
        // Sex 2 is what choosing female saved. Month 5 matches the 6 picked, because Calendar
        // months count from 0.
        assertEquals("铁人三项 2 180 65 1995 5", m.getString("name") + " " + m.getInt("sex") + " " + m.getInt("height") + " "
                + m.getInt("weight") + " " + birth.get(Calendar.YEAR) + " " + birth.get(Calendar.MONTH));
        String avatar = m.getString("headpic");
        // The URL must point at the local server's files path with a numeric suffix, showing the
        // cropped image was uploaded.
        assertTrue(avatar, avatar.matches("http://127\\.0\\.0\\.1:\\d+/files/avatar1_\\d+\\.jpg"));
        // The locally stored user must hold the same avatar URL as the server.
        assertEquals(avatar, new User(main).avatar);
        assertEquals("铁人三项", ((TextView) tab.findViewById(R.id.profile_tv_nick)).getText().toString());
    }

    @Test
    public void avatarFromTheCameraIsCroppedAndUploaded() throws Exception {
        avatar(1, null);
        // Read before saving, this is the server's current avatar; after saving, the value must
        // differ and point at an uploaded file.
        String before = GymServer.data().getJSONArray("members").getJSONObject(0).getString("headpic");
        String after = save().getString("headpic");
        assertTrue(after, !after.equals(before) && after.contains("/files/avatar1_"));
    }

    @Test
    public void refusedSaveShowsTheServersMessageAndTheNextSaveKeepsTheAvatar() throws Exception {
        // A stale camera file is present, yet the next save must keep the server's avatar.
        picture(new File(Environment.getExternalStorageDirectory(), "photo0.jpg")); // left by an earlier avatar change
        JSONObject m = GymServer.data().getJSONArray("members").getJSONObject(0);
        // With userid 0 the save is refused, and the test expects the server's message as a toast
        // instead of the screen finishing.
        m.put("userid", "0");
        // Clearing toasts makes toast() wait for the reply to this click.
        ShadowToast.reset();
        edit.findViewById(R.id.header_right0).performClick();
        assertEquals("请先登录", toast());
        // Restores the member id so the next save succeeds.
        m.put("userid", "1");
        String avatar = m.getString("headpic");
        assertEquals(avatar, save().getString("headpic"));
    }

    @Test
    public void avatarPickedOutsideSharedStorageIsUploaded() throws Exception {
        // The picked file lies in the app's cache directory rather than in external storage; it
        // must still be uploaded.
        avatar(0, new Intent().setData(Uri.fromFile(picture(new File(edit.getCacheDir(), "a.png")))));
        assertTrue(save().getString("headpic").contains("/files/avatar1_"));
    }

    @Test
    public void nicknameChecks() throws Exception {
        // Each refused name shows its toast and leaves the shown name unchanged: blanks, @,
        // full-width brackets, eleven characters, and an emoji surrogate pair.
        assertEquals("昵称不能为空哦", nickname("  "));
        assertEquals("姓名不能输入特殊符号！", nickname("健身@达人"));
        assertEquals("姓名不能输入特殊符号！", nickname("健身（达人）"));
        assertEquals("姓名长度不能过长！", nickname("一二三四五六七八九十壹"));
        assertEquals("不能输入表情！", nickname("健身\uD83D\uDCAA"));
        assertEquals("健身达人", text(R.id.tv_name));
        // Exactly ten characters is accepted, so ten is the longest allowed name.
        nickname("一二三四五六七八九十");
        assertEquals("一二三四五六七八九十", text(R.id.tv_name));
    }
}
