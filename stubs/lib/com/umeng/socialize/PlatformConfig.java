// Stand-in for UMeng social 6.x PlatformConfig (not served): sharing and sign-in are not rebuilt, so the platform keys are not used.
package com.umeng.socialize;

public class PlatformConfig {
    /**
     * The keys are dropped here; UMeng keeps them for its platform clients.
     */
    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
