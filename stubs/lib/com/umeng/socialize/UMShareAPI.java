// Stand-in for UMeng social 6.0-6.3 UMShareAPI (not served): sign-in is not rebuilt; it answers with the profile a test set, else with an error.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static Map<String, String> sTestProfile;

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** For tests only: the profile WeChat sign-in answers with; null makes it fail. */
    public static void setTestProfile(Map<String, String> profile) {
        sTestProfile = profile;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, 0, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, 2, listener);
    }

    private static void answer(SHARE_MEDIA platform, int action, UMAuthListener listener) {
        if (sTestProfile != null) {
            listener.onComplete(platform, action, new HashMap<>(sTestProfile));
        } else {
            listener.onError(platform, action, new IllegalStateException("sign-in with " + platform + " is not available"));
        }
    }

    /**
     * Does nothing; UMeng passes the platform client's result to the listener here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
