// Stand-in for RxGalleryFinal 1.x ImageLoaderType (not served): the thumbnail loader the picker would use.
package cn.finalteam.rxgalleryfinal.imageloader;

public enum ImageLoaderType {
    /**
     * This stub has only GLIDE. The library also offers other loaders.
     */
    GLIDE
}
