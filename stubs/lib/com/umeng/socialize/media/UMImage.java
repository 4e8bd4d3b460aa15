// Stand-in for UMeng social 6.x UMImage (not served): an image resource attached to a share.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {
    /**
     * Keeps neither argument; UMeng's UMImage holds the image for the share.
     */
    public UMImage(Context context, int resId) {
    }
}
