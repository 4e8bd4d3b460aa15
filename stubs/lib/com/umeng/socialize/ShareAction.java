// Stand-in for UMeng social 6.0-6.3 ShareAction (not served): the share board is a plain list of the platforms; a share hands
// the title, text and link to the system share (ACTION_SEND) in place of the platform's own client.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareAction {
    private static final String[] NAMES = {"微信", "微信朋友圈", "新浪微博", "QQ", "邮件", "短信"};

    private final Activity mActivity;
    private SHARE_MEDIA[] mDisplayList = {};
    private SHARE_MEDIA mPlatform;
    private ShareContent mContent;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        mDisplayList = list;
        return this;
    }

    public ShareAction setShareContent(ShareContent content) {
        mContent = content;
        return this;
    }

    /**
     * The listeners are dropped and never called; UMeng reports each share's result to them.
     */
    public ShareAction setListenerList(UMShareListener... listeners) {
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public void open() {
        String[] names = new String[mDisplayList.length];
        for (int i = 0; i < names.length; i++) names[i] = NAMES[mDisplayList[i].ordinal()];
        new AlertDialog.Builder(mActivity).setTitle("分享到").setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setPlatform(mDisplayList[which]).share();
            }
        }).show();
    }

    public void share() {
        mActivity.startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, mContent.mTitle).putExtra(Intent.EXTRA_TEXT, mContent.mText + "\n" + mContent.mTargetUrl));
    }
}
