/*
 * Starts the system gallery, camera and crop activities for an avatar picture with request codes
 * 1, 2 and 3, which the calling activity must match when it handles results. The camera and crop
 * intents ask for output in the given file, and compressImageFile reads any content Uri and writes
 * a JPEG to out.
 */
package com.tellatra.fitness.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 头像: 相册(请求码1), 拍照(2), 裁剪(3), 压缩
 */
public class HYImageUtil {

    public static void chooseFromGallery(Activity activity, File out) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);  // 打开系统图库
        intent.setType("image/*");
        activity.startActivityForResult(intent, 1);
    }

    public static void takePicture(Activity activity, File out) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  // 拍照写入out
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        activity.startActivityForResult(intent, 2);
    }

    public static Uri getUri(Activity activity, Intent data) {
        return data.getData();
    }

    public static void cropImageUri(Activity activity, Uri uri, File out, int width, int height) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        // With return-data false, the cropped image is not carried in the result intent; it goes
        // to the file given as EXTRA_OUTPUT.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, 3);
    }

    /**
     * 质量压缩到60KB以内, 写入out
     */
    public static void compressImageFile(Activity activity, Uri uri, File out) throws IOException {
        Bitmap bitmap;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        // decodeStream yields null when the content is not a decodable image, and this case is
        // reported as an IOException.
        if (bitmap == null) {
            throw new IOException("不是图片: " + uri);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // Quality drops by 10 on each pass while the size in whole kilobytes is above 60. Integer
        // division lets up to 61439 bytes pass, and the loop stops at quality 10 even if the
        // output is still larger.
        while (baos.size() / 1024 > 60 && options > 10) {
            // The reset is needed because compress appends to the stream.
            baos.reset();
            options -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        try (FileOutputStream fos = new FileOutputStream(out)) {
            baos.writeTo(fos);
        }
    }
}
