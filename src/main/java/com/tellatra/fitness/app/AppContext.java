/*
 * Application class that on startup sets log debug mode from the build flag, creates the shared
 * User, calls UMSocial.initPlatform and sets up BLE through initBle. Other classes reach the BLE
 * controller via getBleData and get folders from the storage getters. These nest SZSports and then
 * Image under external storage when it is mounted, or under the internal files directory
 * otherwise, and create any missing folder first.
 */
package com.tellatra.fitness.app;

import a.b.c.User;
import a.b.c.manager.LogManager;

import android.app.Application;
import android.os.Environment;
import android.widget.Toast;

import com.tellatra.fitness.BuildConfig;
import com.lorrorix.blecontroller.BLEData;
import com.lorrorix.umengsocialize.UMSocial;

import java.io.File;

public class AppContext extends Application {

    public static final String BRAND_NAME = "SZSports";
    public static final String DIR_IMAGE = "Image";

	private BLEData mBleData;
	/**
	 * Last value returned by initBLE, 0 before the first call.
	 */
	private int mBLEState;
    public User user;

    @Override
    public void onCreate() {
        super.onCreate();
		LogManager.setDebug(BuildConfig.DEBUG);

        user = new User(this);
        UMSocial.initPlatform();
		// Runs last in onCreate; getBleData returns null until this point.
		initBle();
	}
    /**
     * 获取存储图片的目录
     */
    public File getStorageImagePath() {
        File file = new File(getStorageHomePath() + File.separator + DIR_IMAGE);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 获取可用的存储目录 . 如果有内存卡则使用内存卡的SZSports 目录，否则使用内置存储的SZSports目录
     */
    public File getStorageHomePath() {
        File storagePath = getStoragePath();
        File file = new File(storagePath
                .getAbsolutePath() + File.separator + BRAND_NAME);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 获取存储目录 . 如果有内存卡则使用内存卡的目录，否则使用内置存储的目录
     */
    private File getStoragePath() {
        File storagePath;
        // Only the mounted state picks external storage; any other state, read-only included, uses
        // getFilesDir.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {// 优先保存到SD卡中
            storagePath = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath());
            if (!storagePath.exists()) {
                storagePath.mkdirs();
            }
        } else {// 如果SD卡不存在或无法使用，则进入内置存储
            storagePath = getFilesDir();
        }
        return storagePath;
    }

    public BLEData getBleData() {
        return mBleData;
    }

    public void initBle() {
        if (mBleData == null) {
            mBleData = new BLEData(this);
        }
        // Once a call has returned 1, later initBle calls skip initBLE; any other stored value
        // makes them retry it.
        if (mBLEState != 1) {
            mBLEState = mBleData.initBLE("YOUR_BLE_KEY");
            // The four negative codes checked here each show a short toast; any other value shows
            // nothing.
            if (mBLEState == -1) {
                Toast.makeText(this, "系统版本低于4.3", Toast.LENGTH_SHORT).show();
            } else if (mBLEState == -2) {
                Toast.makeText(this, "硬件不支持BLE", Toast.LENGTH_SHORT).show();
            } else if (mBLEState == -3) {
                Toast.makeText(this, "蓝牙未打开", Toast.LENGTH_SHORT).show();
            } else if (mBLEState == -5) {
                Toast.makeText(this, "你的KEY不对", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
