/*
 * Checks that a QR code scanned by CaptureActivity returns its text to a fragment nested inside
 * another fragment. The scan is started from the nested fragment, and CaptureActivity is built
 * from the intent the host recorded. A generated QR image is shown to it through CameraStandIn.
 * The capture's result is then handed back to the host, and the nested fragment is expected to see
 * request code 7.
 */
package a.b.c.zxing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import a.b.c.activity.BaseActivity;
import a.b.c.zxing.activity.CaptureActivity;
import a.b.c.zxing.encoding.EncodingUtils;
import gymdevice.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QrCodeTest {

    /** A fragment nested in another, as the home tab's content is. */
    public static class Scanner extends Fragment {
        String text;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
                // Reads the decoded text only for its own request code and an OK result.
                text = data.getStringExtra(CaptureActivity.ARG_RESULT);
            }
        }
    }

    @Test
    public void scannedQrCodeReachesTheNestedFragment() throws Exception {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Fragment parent = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(parent, "parent").commit();
        host.getSupportFragmentManager().executePendingTransactions();
        Scanner scanner = new Scanner();
        parent.getChildFragmentManager().beginTransaction().add(scanner, "scanner").commit();
        parent.getChildFragmentManager().executePendingTransactions();

        CaptureActivity.startForResult(scanner, 7, "将二维码放入框内");
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // The camera permission is granted before the capture activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        String text = "{\"mac\":\"AA:BB:CC\",\"type\":1}";
        CameraStandIn.show(capture, EncodingUtils.createQRCode(text, 300, 300, null));

        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // Delivers the capture's result intent to the host as the result of the started intent,
        // which is the path a finished activity's result takes.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        assertEquals(text, scanner.text);
    }
}
