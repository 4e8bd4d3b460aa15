package a.b.c;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.function.BooleanSupplier;

/** Idles the main looper until done (e.g. an HTTP callback ran), for 10 s at most. */
public final class TestWait {

    public static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles before each check, so a callback posted just before the deadline still counts.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The pause lets background threads post their results to the main looper.
            Thread.sleep(10);
        }
    }

    /** Cancels the SMS countdown's Timer in owner's field, which would otherwise post into later tests for a minute. */
    public static void cancelTimer(Object owner, String field) throws ReflectiveOperationException {
        // getDeclaredField looks only in owner's own class, not its superclasses. The field must
        // hold a Timer or null.
        Field f = owner.getClass().getDeclaredField(field);
        f.setAccessible(true);
        Timer timer = (Timer) f.get(owner);
        if (timer != null) {
            timer.cancel();
        }
    }
}
