/*
 * Wraps the Umeng social SDK: initPlatform registers app credentials for WeChat, Sina Weibo and QQ
 * Zone. Then either showShareBoard opens a share panel limited to the six platforms in
 * displaylist, or shareTo posts the content straight to one chosen platform. Both report results
 * through the given listener.
 */
package com.lorrorix.umengsocialize;

import android.app.Activity;

import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMSocial {
    public static final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.EMAIL, SHARE_MEDIA.SMS};

    public static void initPlatform() {
        //微信 appid appsecret
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        //新浪微博 appkey appsecret
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET");
        //QQ zone appid appkey
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    public static void showShareBoard(Activity aty, ShareContent content, UMShareListener listener) {
        new ShareAction(aty).setDisplayList(displaylist)
                .setShareContent(content)
                .setListenerList(listener)
                .open();
    }

    public static void shareTo(Activity aty, ShareContent content, UMShareListener listener, SHARE_MEDIA share_media) {
        // Sends directly with share() instead of open(), so no panel appears and displaylist does
        // not apply.
        new ShareAction(aty).setPlatform(share_media)
                .setShareContent(content)
                .setListenerList(listener)
                .share();
    }
}
