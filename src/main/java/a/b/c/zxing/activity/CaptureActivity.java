/*
 * Opens the camera in onResume and releases it in onPause. The preview starts once both the camera
 * and the SurfaceView's holder exist, and whichever of the two arrives second calls startPreview.
 * Each preview frame goes to onPreviewFrame, which runs the shared QRCodeReader over the whole
 * frame and finishes with the first decoded text. Without the camera permission the activity asks
 * for it and closes if it is refused.
 */
package a.b.c.zxing.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import a.b.c.R;
import a.b.c.activity.BaseActivity;
import a.b.c.manager.LogManager;

/**
 * QR scanner: shows the camera preview, decodes QR codes from its frames and returns the text in
 * the ARG_RESULT extra with RESULT_OK.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public static final String ARG_RESULT = "ARG_RESULT";
    public static final String ARG_HINT = "ARG_HINT";

    private Camera mCamera;
    private SurfaceHolder mHolder;
    private final QRCodeReader mReader = new QRCodeReader();

    /** Starts the scanner from the fragment, so the result reaches its onActivityResult. */
    public static void startForResult(Fragment fragment, int requestCode, String hint) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), CaptureActivity.class)
                .putExtra(ARG_HINT, hint), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abc_capture);
        ((TextView) findViewById(R.id.abc_hint)).setText(getIntent().getStringExtra(ARG_HINT));
        ((SurfaceView) findViewById(R.id.abc_preview)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without permission nothing is opened. The request's dialog pauses this activity, so
        // after a grant the next onResume passes this check and opens the camera.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!isFinishing()) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            }
            return;
        }
        try {
            // Camera.open() takes the first back-facing camera and returns null when there is
            // none. It throws when the camera cannot be opened, and that case is folded into the
            // same null path.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            mCamera = null;
        }
        if (mCamera == null) {
            LogManager.tS(this, "无法打开相机");
            finish();
            return;
        }
        mCamera.setPreviewCallback(this);
        if (mHolder != null) {
            startPreview();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was interrupted, and it is handled like a
        // refusal.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        if (mCamera != null) {
            // The callback is cleared before release, so no frame arrives for a camera that has
            // already been handed back.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            LogManager.d(TAG, "preview: " + e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        // When the surface appears after onResume has opened the camera, the preview starts here
        // instead.
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Frames queued after a successful decode still arrive, and isFinishing stops them from
        // setting a second result.
        if (size == null || isFinishing()) {
            return;
        }
        try {
            // Preview frames default to NV21, whose first width*height bytes are the luminance
            // plane that PlanarYUVLuminanceSource reads. The crop covers the whole frame.
            String text = mReader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
            setResult(RESULT_OK, new Intent().putExtra(ARG_RESULT, text));
            finish();
        } catch (ReaderException e) {
            // No code was found in this frame, so the reader is reset and the next frame is tried.
            mReader.reset();
        }
    }
}
