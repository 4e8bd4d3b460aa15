// Stand-in for RxGalleryFinal 1.x (not served): no picker screen; hands back up to maxSize images from the device's Pictures folder, newest first.
package cn.finalteam.rxgalleryfinal;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultSubscriber;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class RxGalleryFinal {
    private boolean mMultiple;
    private int mMaxSize = 1;
    private RxBusResultSubscriber<?> mSubscriber;

    public static RxGalleryFinal with(Context context) {
        return new RxGalleryFinal();
    }

    public RxGalleryFinal image() {
        return this;
    }

    public RxGalleryFinal multiple() {
        mMultiple = true;
        return this;
    }

    public RxGalleryFinal maxSize(int maxSize) {
        mMaxSize = maxSize;
        return this;
    }

    /**
     * The loader type is ignored because no thumbnails are shown, whereas RxGalleryFinal uses it
     * to load the picker's previews; image() above is likewise a no-op here, where the library
     * uses it to switch the picker to images.
     */
    public RxGalleryFinal imageLoader(ImageLoaderType type) {
        return this;
    }

    public RxGalleryFinal subscribe(RxBusResultSubscriber<?> subscriber) {
        mSubscriber = subscriber;
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void openGallery() {
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        List<File> images = new ArrayList<>();
        for (File f : files == null ? new File[0] : files) {
            if (f.isFile() && f.getName().toLowerCase(Locale.ROOT).matches(".*\\.(jpe?g|png|gif|webp|bmp)")) images.add(f);
        }
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        final List<MediaBean> result = new ArrayList<>();
        for (File f : images.subList(0, Math.min(images.size(), mMultiple ? mMaxSize : 1))) {
            result.add(new MediaBean(f.getAbsolutePath()));
        }
        final RxBusResultSubscriber subscriber = mSubscriber;
        if (result.isEmpty() || subscriber == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                subscriber.onNext(new ImageMultipleResultEvent(result));
            }
        });
    }
}
