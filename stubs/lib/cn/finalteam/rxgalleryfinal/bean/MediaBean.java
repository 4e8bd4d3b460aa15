// Stand-in for RxGalleryFinal 1.x MediaBean (not served): one picked image file.
package cn.finalteam.rxgalleryfinal.bean;

public class MediaBean {
    private final String mOriginalPath;

    public MediaBean(String originalPath) {
        mOriginalPath = originalPath;
    }

    public String getOriginalPath() {
        return mOriginalPath;
    }
}
