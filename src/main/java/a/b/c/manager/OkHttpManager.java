package a.b.c.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.CookieManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import a.b.c.User;
import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Request builder over okhttp: URL = domain + "/" + path, parameters from put() and action(),
 * answers on the main thread. The session cookies are kept with the member (User.PREFS).
 */
public class OkHttpManager {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final String KEY_COOKIES = "cookies";

    private final Context mContext;
    private final Map<String, Object> mParams = new LinkedHashMap<>();
    private String mDomain = "";
    private String mPath = "";
    private String mTag = "OkHttpManager";

    public interface Callback {
        void success(Result result) throws Exception;

        void failure(Result result) throws Exception;
    }

    public static class Result {
        private final boolean mNetwork;
        private final String mBody;

        Result(boolean network, String body) {
            mNetwork = network;
            mBody = body;
        }

        /** False when the request failed because no network was connected. */
        public boolean hasNetwork() {
            return mNetwork;
        }

        /** The body as a JSON object, or null when it is not one; log writes the body to the log. */
        public JSONObject jsonObject(boolean log) {
            if (log) {
                LogManager.d("OkHttpManager", mBody);
            }
            try {
                return new JSONObject(mBody);
            } catch (Exception e) {
                return null;
            }
        }
    }

    private OkHttpManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static OkHttpManager newInstance(Context context) {
        return new OkHttpManager(context);
    }

    public OkHttpManager domain(String domain) {
        mDomain = domain;
        return this;
    }

    public OkHttpManager tag(String tag) {
        mTag = tag;
        return this;
    }

    public OkHttpManager path(String path) {
        mPath = path;
        return this;
    }

    public OkHttpManager action(String action) {
        return put("action", action);
    }

    /** A null value is skipped; a File value makes post() send multipart/form-data. */
    public OkHttpManager put(String key, Object value) {
        if (value != null) {
            mParams.put(key, value);
        }
        return this;
    }

    public boolean hasNetwork() {
        return network(mContext);
    }

    public Call get(Callback callback) {
        HttpUrl.Builder url = HttpUrl.parse(mDomain + "/" + mPath).newBuilder();
        for (Map.Entry<String, Object> e : mParams.entrySet()) {
            url.addQueryParameter(e.getKey(), e.getValue().toString());
        }
        return enqueue(new Request.Builder().url(url.build()), callback);
    }

    public Call post(Callback callback) {
        boolean multipart = false;
        for (Object value : mParams.values()) {
            multipart |= value instanceof File;
        }
        RequestBody body;
        if (multipart) {
            MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> e : mParams.entrySet()) {
                if (e.getValue() instanceof File) {
                    File file = (File) e.getValue();
                    b.addFormDataPart(e.getKey(), file.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), file));
                } else {
                    b.addFormDataPart(e.getKey(), e.getValue().toString());
                }
            }
            body = b.build();
        } else {
            FormBody.Builder b = new FormBody.Builder();
            for (Map.Entry<String, Object> e : mParams.entrySet()) {
                b.add(e.getKey(), e.getValue().toString());
            }
            body = b.build();
        }
        return enqueue(new Request.Builder().url(mDomain + "/" + mPath).post(body), callback);
    }

    private Call enqueue(Request.Builder request, final Callback callback) {
        final Call call = CLIENT.newBuilder().cookieJar(new Jar(mContext)).build()
                .newCall(request.tag(mTag).build());
        if (!network(mContext)) {
            deliver(call, callback, false, new Result(false, null));
            return call;
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                Log.w(mTag, c.request().url() + ": " + e);
                deliver(c, callback, false, new Result(network(mContext), null));
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    String body = response.body().string();
                    deliver(c, callback, response.isSuccessful(), new Result(true, body));
                } catch (IOException e) {
                    onFailure(c, e);
                } finally {
                    response.close();
                }
            }
        });
        return call;
    }

    /** Runs the callback on the main thread unless the call was cancelled; its exceptions are logged. */
    private void deliver(final Call call, final Callback callback, final boolean ok, final Result result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (call.isCanceled()) {
                    return;
                }
                try {
                    if (ok) {
                        callback.success(result);
                    } else {
                        callback.failure(result);
                    }
                } catch (Exception e) {
                    Log.e(mTag, "callback of " + call.request().url(), e);
                }
            }
        });
    }

    private static boolean network(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Gives the WebViews the member's session cookies. */
    public static void webCookie(Context context) {
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        for (Cookie cookie : new Jar(context.getApplicationContext()).all()) {
            manager.setCookie("http://" + cookie.domain() + cookie.path(), cookie.toString());
        }
    }

    public static void bitmap(String url, ImageView imageView, int placeholder) {
        Glide.with(imageView.getContext()).load(url).placeholder(placeholder).error(placeholder).into(imageView);
    }

    public static void roundBitmap(String url, ImageView imageView, int placeholder) {
        Glide.with(imageView.getContext()).load(url).placeholder(placeholder).error(placeholder)
                .transform(new Round(imageView.getContext())).into(imageView);
    }

    /** Crops an image to a centred circle. */
    private static class Round extends BitmapTransformation {
        Round(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            int size = Math.min(source.getWidth(), source.getHeight());
            Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            matrix.setTranslate((size - source.getWidth()) / 2f, (size - source.getHeight()) / 2f);
            shader.setLocalMatrix(matrix);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(shader);
            new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
            return out;
        }

        @Override
        public String getId() {
            return "a.b.c.Round";
        }
    }

    /** Cookies stored in the member's preferences under "name@domain/path". */
    private static class Jar implements CookieJar {
        private final SharedPreferences sp;

        Jar(Context context) {
            sp = context.getSharedPreferences(User.PREFS, Context.MODE_PRIVATE);
        }

        List<Cookie> all() {
            List<Cookie> list = new ArrayList<>();
            JSONObject stored = stored();
            for (Iterator<String> it = stored.keys(); it.hasNext(); ) {
                String key = it.next();
                HttpUrl url = HttpUrl.parse("http://" + key.substring(key.lastIndexOf('@') + 1));
                Cookie cookie = url == null ? null : Cookie.parse(url, stored.optString(key));
                if (cookie != null && cookie.expiresAt() > System.currentTimeMillis()) {
                    list.add(cookie);
                }
            }
            return list;
        }

        private JSONObject stored() {
            try {
                return new JSONObject(sp.getString(KEY_COOKIES, "{}"));
            } catch (Exception e) {
                return new JSONObject();
            }
        }

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            synchronized (Jar.class) {
                JSONObject stored = stored();
                try {
                    for (Cookie c : cookies) {
                        String key = c.name() + "@" + c.domain() + c.path();
                        stored.put(key, c.expiresAt() > System.currentTimeMillis() ? c.toString() : null);
                    }
                } catch (Exception e) {
                    Log.e("OkHttpManager", "cookies", e);
                }
                sp.edit().putString(KEY_COOKIES, stored.toString()).commit();
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> list = new ArrayList<>();
            for (Cookie cookie : all()) {
                if (cookie.matches(url)) {
                    list.add(cookie);
                }
            }
            return list;
        }
    }
}
