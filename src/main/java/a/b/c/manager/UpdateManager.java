package a.b.c.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.json.JSONObject;

import a.b.c.widget.WtfIosDialog;
import okhttp3.Call;

/**
 * Asks UrlManager.PATH_APP_VERSION for the newest version and offers it when its version_code is
 * above the installed one. Mode 1 (the user's own check) also reports "up to date" and failures.
 */
public class UpdateManager {

    private final Activity mActivity;
    /**
     * mode(1) marks a check the user started. Any other value stays silent unless a newer version
     * is found.
     */
    private int mMode;
    /**
     * Kept so onDetachedFromWindow can cancel the request. Only the latest check is held.
     */
    private Call mCall;

    private UpdateManager(Activity activity) {
        mActivity = activity;
    }

    public static UpdateManager newInstance(Activity activity) {
        return new UpdateManager(activity);
    }

    public UpdateManager mode(int mode) {
        mMode = mode;
        return this;
    }

    public void check() {
        mCall = UrlManager.okHttp(mActivity).path(UrlManager.PATH_APP_VERSION).get(new OkHttpManager.Callback() {
            @Override
            public void success(OkHttpManager.Result result) throws Exception {
                JSONObject object = result.jsonObject(false);
                // A missing body or a false "type" flag counts as a failed check, so mode 1
                // reports it like a network failure.
                if (object == null || !object.optBoolean("type", false)) {
                    failure(result);
                } else if (object.optInt("version_code", 0) > mActivity.getPackageManager()
                        .getPackageInfo(mActivity.getPackageName(), 0).versionCode) {
                    // Only a strictly higher version_code is offered, and an equal one means up to
                    // date. A missing version_code reads as 0 and is never offered.
                    offer(object);
                } else if (mMode == 1) {
                    LogManager.tS(mActivity, "已是最新版本");
                }
            }

            @Override
            public void failure(OkHttpManager.Result result) {
                if (mMode == 1) {
                    // hasNetwork chooses between the failed-check text and the no-network text.
                    LogManager.tS(mActivity, result.hasNetwork() ? "检查更新失败" : "网络不可用");
                }
            }
        });
    }

    private void offer(final JSONObject object) {
        WtfIosDialog.newInstance(mActivity)
                .setTitle("发现新版本 " + object.optString("version_name"))
                .setMsg(object.optString("content"))
                .setOnNegativeListener("以后再说", null)
                .setOnPositiveListener("立即更新", new WtfIosDialog.OnPositiveListener() {
                    @Override
                    public void onPositive(Dialog dialog, View v) {
                        // The url is handed to whatever app handles ACTION_VIEW for it.
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(object.optString("url"))));
                    }
                })
                .show();
    }

    /** The check may go on while its screen is shown. */
    public void onAttachedToWindow() {
    }

    /** The screen is gone: a pending check is dropped, so no dialog opens over another screen. */
    public void onDetachedFromWindow() {
        // Null until check() has run once.
        if (mCall != null) {
            mCall.cancel();
        }
    }
}
