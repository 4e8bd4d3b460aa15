// Stand-in for UMeng social 6.x SHARE_MEDIA (not served): the platforms the app names.
package com.umeng.socialize.bean;

/**
 * Only six platforms, where UMeng's enum lists many more.
 */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, QQ, EMAIL, SMS
}
