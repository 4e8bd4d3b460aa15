/*
 * Logs in, then opens BasicInfoActivity and walks its profile pages. pick() taps the avatar and
 * chooses a source from the dialog. crop() writes a picture to the crop's output file and answers
 * OK. step() presses next and runs posted work. The tests check the member stored on GymServer,
 * the saved User, the name validation and the skip offered on back.
 */
package com.tellatra.fitness.account;

import a.b.c.TestWait;
import a.b.c.User;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.tellatra.fitness.Member;
import com.tellatra.fitness.R;
import com.tellatra.fitness.activity.BasicInfoActivity;
import com.tellatra.fitness.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import gymserver.GymServer;

import static com.tellatra.fitness.account.Ui.next;
import static com.tellatra.fitness.account.Ui.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Complete the profile in five steps, with an avatar from the gallery or the camera. */
@RunWith(RobolectricTestRunner.class)
public class BasicInfoTest {

    private Activity info;

    @Before
    public void open() throws Exception {
        Member.logIn();
        info = Robolectric.buildActivity(BasicInfoActivity.class).setup().get();
    }

    /**
     * Creates any missing parent directories, then writes a size × size JPEG at quality 90.
     */
    private static File picture(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Picks the avatar source; answers the picker's request as the system holds it. */
    private IntentForResult pick(int which) {
        info.findViewById(R.id.iv_avatar).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        return shadowOf(info).getNextStartedActivityForResult();
    }

    /** The crop the screen asked for writes its picture to EXTRA_OUTPUT and answers OK. */
    private File crop(IntentForResult crop) throws Exception {
        // The screen asks for a crop with request code 3; its EXTRA_OUTPUT file is the picture
        // later uploaded and saved as the avatar.
        assertEquals(3, crop.requestCode);
        File out = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        picture(out, 256);
        // The result carries no data, so the screen must take the picture from the output file it
        // named.
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null);
        return out;
    }

    private void step() {
        info.findViewById(R.id.info_btn_next).performClick();
        // Idling lets the page change and any posted work finish before the next assertion.
        shadowOf(info.getMainLooper()).idle();
    }

    @Test
    public void completeProfileWithGalleryAvatarSavesAndOpensMain() throws Exception {
        IntentForResult gallery = pick(0);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        File chosen = picture(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "me.jpg"), 512);
        // The gallery answers with a file URI, and the screen then starts a crop with that same
        // URI as its data.
        shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        IntentForResult cropping = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Uri.fromFile(chosen), cropping.intent.getData());
        File avatar = crop(cropping);

        type(info, R.id.info_et_name, "小明");
        // After a valid name, the next page is the gender page.
        step();
        assertEquals(View.VISIBLE, info.findViewById(R.id.info_ll_gender).getVisibility());
        step();
        ((NumberPicker) info.findViewById(R.id.info_np_height)).setValue(180);
        step();
        ((NumberPicker) info.findViewById(R.id.info_np_weight)).setValue(65);
        step();
        ((NumberPicker) info.findViewById(R.id.info_np_year)).setValue(1995);
        ((NumberPicker) info.findViewById(R.id.info_np_month)).setValue(6);
        step();
        // The gender page is left untouched. This sixth step follows the birth page and is the one
        // that ends with the activity finishing.
        step();
        TestWait.until(info::isFinishing);
        assertEquals(MainActivity.class.getName(), next(info));

        JSONObject member = GymServer.data().getJSONArray("members").getJSONObject(0);
        assertEquals("小明", member.getString("name"));
        // The stored sex is 2, which is what the untouched gender page sends.
        assertEquals(2, member.getInt("sex"));
        assertEquals(180, member.getInt("height"));
        assertEquals(65, member.getInt("weight"));
        Calendar birth = Calendar.getInstance();
        // birth is stored in seconds, so it is multiplied by 1000. Picker month 6 comes back as
        // Calendar.JUNE, which means the picker counts months from 1.
        birth.setTimeInMillis(member.getLong("birth") * 1000);
        assertEquals(1995, birth.get(Calendar.YEAR));
        assertEquals(Calendar.JUNE, birth.get(Calendar.MONTH));
        // The server's headpic URL serves exactly the bytes of the cropped file.
        assertArrayEquals(Files.readAllBytes(avatar.toPath()), new URL(member.getString("headpic")).openStream().readAllBytes());
        User user = new User(info);
        assertEquals("小明", user.nickname);
        // The saved User keeps the local file URI of the crop, not the server's address.
        assertEquals(Uri.fromFile(avatar).toString(), user.avatar);
    }

    @Test
    public void cameraPictureIsCroppedInPlace() throws Exception {
        IntentForResult camera = pick(1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes to the URI the screen put in EXTRA_OUTPUT. The test writes the shot
        // there and answers OK with no data.
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(shot.getPath()), 512);
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
        IntentForResult cropping = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(shot, cropping.intent.getData());
        // The crop reads from and writes to the same file as the shot.
        assertEquals(shot, Uri.fromFile(crop(cropping)));
    }

    @Test
    public void nameChecks() throws Exception {
        EditText name = info.findViewById(R.id.info_et_name);
        // The four cases are whitespace only, a special symbol, eleven characters, and a character
        // written as a surrogate pair; each has its own error text.
        String[][] cases = {{" ", " 姓名不能为空！"}, {"张@三", "姓名不能输入特殊符号！"}, {"一二三四五六七八九十一", "姓名长度不能过长！"},
                {"笑\uD83D\uDE00", "不能输入表情！"}};
        for (String[] c : cases) {
            name.setText(c[0]);
            step();
            assertEquals(c[1], String.valueOf(name.getError()));
            // Each refusal keeps the name page showing, so the gender page stays hidden
            // afterwards.
            assertEquals(View.VISIBLE, info.findViewById(R.id.info_ll_name).getVisibility());
        }
        assertEquals(View.GONE, info.findViewById(R.id.info_ll_gender).getVisibility());
    }

    @Test
    public void backOffersSkipThatOpensMain() throws Exception {
        // A full back press, down then up, opens a dialog instead of finishing the activity; its
        // positive button leads to MainActivity.
        info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(info.isFinishing());
        dialog.findViewById(R.id.abc_positive).performClick();
        assertEquals(MainActivity.class.getName(), next(info));
    }
}
