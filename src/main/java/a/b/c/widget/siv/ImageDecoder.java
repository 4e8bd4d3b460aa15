/*
 * Declares decoding a whole image at a Uri into a Bitmap.
 */
package a.b.c.widget.siv;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public interface ImageDecoder {

    Bitmap decode(Context context, Uri uri) throws Exception;

}
