// Stand-in for the phone's camera sensor (android.hardware.Camera preview frames): it shows a
// picture to the camera an activity holds, as one NV21 preview frame through Robolectric's ShadowCamera.
package gymdevice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import java.lang.reflect.Field;
import java.util.Arrays;

public final class CameraStandIn {

    public static final int WIDTH = 640;
    public static final int HEIGHT = 480;

    /** Sends one WIDTH x HEIGHT frame: the picture (at most that size) centred on white. */
    public static void show(Activity activity, Bitmap picture) throws Exception {
        Camera camera = camera(activity);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(WIDTH, HEIGHT);
        camera.setParameters(parameters);
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(frame, 0, WIDTH * HEIGHT, (byte) 255);
        // Only the luma plane carries the picture; every chroma byte stays 128, so colour a real
        // camera would send is lost.
        Arrays.fill(frame, WIDTH * HEIGHT, frame.length, (byte) 128);
        int left = (WIDTH - picture.getWidth()) / 2;
        int top = (HEIGHT - picture.getHeight()) / 2;
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                int c = picture.getPixel(x, y);
                int luma = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                frame[(top + y) * WIDTH + left + x] = (byte) luma;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** The open camera the activity keeps in one of its fields. */
    private static Camera camera(Activity activity) throws IllegalAccessException {
        for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getType() == Camera.class) {
                    field.setAccessible(true);
                    Camera camera = (Camera) field.get(activity);
                    if (camera != null) {
                        return camera;
                    }
                }
            }
        }
        throw new IllegalStateException("no open camera in " + activity);
    }
}
