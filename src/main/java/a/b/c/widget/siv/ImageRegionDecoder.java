/*
 * Declares region decoding of a Uri's image: init returns a Point, decodeRegion returns a Bitmap
 * for a Rect and sample size, with isReady and recycle.
 */
package a.b.c.widget.siv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

public interface ImageRegionDecoder {

    Point init(Context context, Uri uri) throws Exception;

    Bitmap decodeRegion(Rect rect, int sampleSize);

    boolean isReady();

    void recycle();

}
