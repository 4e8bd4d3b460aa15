/*
 * Checks that a User's fields survive save and are read back by a new User on the same context. It
 * also checks that clear empties the login fields while keeping versionCode.
 */
package a.b.c;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserTest {

    @Test
    public void savedMemberIsReadBackAndClearLogsOut() {
        Context ctx = RuntimeEnvironment.getApplication();
        User user = new User(ctx);
        user.userId = "1";
        user.nickname = "健身达人";
        user.sex = 2;
        user.height = 170;
        user.birthday = 631152000000L;
        user.versionCode = 10220;
        user.save();

        User read = new User(ctx);
        assertEquals("1", read.userId);
        assertEquals("健身达人", read.nickname);
        assertEquals(2, read.sex);
        assertEquals(170, read.height);
        assertEquals(631152000000L, read.birthday);

        // A fresh User built after clear shows what remains stored: the id and nickname read back
        // as empty strings, not null.
        read.clear();
        User out = new User(ctx);
        assertEquals("", out.userId);
        assertEquals("", out.nickname);
        assertEquals(10220, out.versionCode);
    }
}
