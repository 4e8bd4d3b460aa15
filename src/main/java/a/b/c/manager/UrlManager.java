/*
 * Builds the app's server addresses from system properties and hands out preconfigured HTTP and
 * file-upload clients. SCHEME, HOST and PORT are read once, when the class loads, so DOMAIN and
 * the share links stay fixed for the life of the process. okHttp attaches the shared device
 * parameters to each new HTTP client, and uploadManager picks Qiniu's default uploader or one
 * pinned to a configured host.
 */
package a.b.c.manager;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

public class UrlManager {

    public static final String TAG = "FIT753NESS";

    /** https unless gymclient.scheme names another (the local stand-in server speaks http). */
    public static final String SCHEME = System.getProperty("gymclient.scheme", "https");
    public static final String HTTP = "http://";
    public static final String HTTPS = "https://";

    public static final String HOST = System.getProperty("gymclient.host", "www.gymclient.example");
    public static final String PORT = System.getProperty("gymclient.port", "443");
    public static final String DOMAIN = SCHEME+"://"+HOST+":"+PORT;

    /**
     * Each share link ends in "?", so callers append the query string directly.
     */
    public static final String SHARE_COURSE = SCHEME+"://"+HOST+":"+PORT+"/share/member_share/share_class.jsp?";

    public static final String SHARE_COACH = SCHEME+"://"+HOST+":"+PORT+"/share/member_share/share_coach.jsp?";
    public static final String SHARE_RECORD = SCHEME+"://"+HOST+":"+PORT+"/share/member_share/share_record.jsp?";
    public static final String SHARE_DOWNLOAD = SCHEME+"://"+HOST+":"+PORT+"/down/member_index.html";

    public static final String ERRH5 = "file:///android_asset/err.html";
    public static final String SERVICEH5 = "file:///android_asset/service.html";

    public static final String PATH_LOGIN = "action/userjson/login.jsp";
    public static final String PATH_APP_VERSION = "action/userjson/MobileAppVersion.jsp";
    public static final String PATH_PROBLEM = "http://www.gymclient.example/share/faq/list.html"; // 问题反馈
    public static final String PATH_DATA_UPLOAD = "action/userjson/data_upload.jsp";
    public static final String PATH_TRAINING = "action/userjson/training.jsp";
    public static final String PATH_SMART_RECORD = "action/userjson/smart_record.jsp";
    public static final String PATH_UPPAGEPOST = "action/userjson/uppagepost.jsp";
    public static final String PATH_MEMBERFILE = "action/userjson/memberFile.jsp";
    public static final String PATH_CLOCK_TWO = "action/clockjson/clockTwo.jsp";
    public static final String PATH_QINIU = "action/userjson/mall.jsp";

    /**
     * The default file host uses plain http, whatever SCHEME is.
     */
    public static final String QINIU_DOMAIN = System.getProperty("gymclient.files", "http://media.gymclient.example");
    /** Upload host and port; unset, pictures go to Qiniu's own upload host. */
    public static final String UPLOAD = System.getProperty("gymclient.upload");


    /**
     * This is empty until something assigns it, and each okHttp call reads the current value.
     */
    public static String MOBILE_IMEI = "";
    private static final int MOBILE_TYPE = 1;
    private static final String MOBILE_MARKET = "tellatra";

    /**
     * Returns a new client on every call, carrying the domain, the tag and the common parameters.
     * The language parameter is 0 for a "zh" locale and 1 for any other, so "en" sends 1.
     */
    public static OkHttpManager okHttp(Context context) {
        OkHttpManager browser = OkHttpManager.newInstance(context)
                .domain(DOMAIN)
                .tag(TAG)
                .put("jpush_registrationid", MOBILE_IMEI)
                .put("mobile_type", MOBILE_TYPE)
                .put("mobile_market", MOBILE_MARKET)
                .put("language", context.getResources().getConfiguration().locale.getLanguage().equals("zh")?0:1);
        try {
            // A versionName of "2.1" is sent as "v2.1". If the lookup throws, mobile_version is
            // left out, but the client is still returned.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            browser.put("mobile_version", "v"+info.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return browser;
    }

    /** The SDK's own uploader, or one for the UPLOAD host when that setting names one. */
    public static UploadManager uploadManager() {
        if (UPLOAD == null) {
            return new UploadManager();
        }
        // These are static SDK flags, so once set to false they stay false for every uploader
        // created afterwards.
        com.qiniu.android.collect.Config.isRecord = com.qiniu.android.collect.Config.isUpload = false;
        // Pins uploads to the single UPLOAD host over http.
        return new UploadManager(new Configuration.Builder().zone(new FixedZone(new String[]{UPLOAD})).useHttps(false).build());
    }

    public static void initJpushArg(Context ctx) {
    }

}
