/*
 * Runs the app from its launcher activity and walks through each screen it opens in turn. Each
 * pass builds the activity named by the current intent, lets the main looper run and draws the
 * window into a numbered PNG. It then advances the looper clock by three seconds so that delayed
 * work, such as a splash, can start the next activity. The first started intent aimed at this
 * app's own package becomes the next pass, and the walk ends when there is none.
 */
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test (Surefire skips the name): `mvn -q test -Dtest=AppStart`. Starts the stand-in
 * server, builds the manifest's launcher activity, lets the splash run, follows each activity it starts,
 * prints each screen and writes its PNG into target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        gymserver.GymServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        // n numbers the screens from 1 and prefixes each file name, so the files sort in the order
        // the screens appeared.
        for (int n = 1; intent != null; n++) {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            ShadowLooper.idleMainLooper();
            File png = new File(dir, n + "-" + cls.getSimpleName() + ".png");
            capture(activity, png);
            System.out.println("SCREEN " + n + ": " + cls.getName() + " -> " + png.getPath());
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            intent = null;
            // Intents for other packages, or without a component, are drained and skipped; only a
            // started intent for this app continues the walk.
            for (Intent next; intent == null && (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    intent = next;
                }
            }
        }
    }

    private static void capture(Activity activity, File out) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A window that was never laid out has zero width. It is measured and laid out at a fixed
        // 480 by 800 pixels so the bitmap gets a size.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
    }
}
