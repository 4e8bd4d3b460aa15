/*
 * Signs a user in either with username and password or through a third-party authorization run by
 * UMShareAPI. Both paths call the same login endpoint with different actions. On success each
 * fills the shared User object, saves it, opens MainActivity and finishes. One ProgressDialog
 * covers both requests, and cancelling it cancels whatever call mCall holds at that moment.
 * Activity results are forwarded to shareAPI so an authorization started here can report back
 * through authListener.
 */
package com.tellatra.fitness.activity;

import a.b.c.User;
import a.b.c.activity.BaseActivity;
import a.b.c.manager.IMEManager;
import a.b.c.manager.JSONManager;
import a.b.c.manager.LogManager;
import a.b.c.manager.OkHttpManager;
import a.b.c.manager.UrlManager;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.github.elvitec.header.HeaderManager;
import com.tellatra.fitness.R;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created once in onCreate and reused: each request shows it only if it is not already
     * showing, and every callback dismisses it.
     */
    private ProgressDialog progressDialog;
    private EditText etUsername, etPassword;
    private ImageView ivClear;
    /**
     * Loaded once in onCreate; both login paths write their fields into this same instance before
     * saving it.
     */
    private User user;
    private UMShareAPI shareAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        user = new User(mActivity);
        new HeaderManager().init(this).invisible(100);

        etUsername = (EditText) findViewById(R.id.et_username);
        etPassword = (EditText) findViewById(R.id.et_password);
        ivClear = (ImageView) findViewById(R.id.iv_clear);

        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在提交登录请求...");
        // Touching outside the dialog does not close it, but a back press still cancels it and so
        // triggers the listener below.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // mCall is null until the first request is made, hence the check.
                if (mCall != null) {
                    mCall.cancel();
                }
            }
        });
        shareAPI = UMShareAPI.get(mActivity);

        etUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The clear icon is visible only while the username is non-empty. Its click
                // empties the field, which fires this watcher again and hides the icon.
                if (charSequence.toString().length() > 0) {
                    ivClear.setVisibility(View.VISIBLE);
                } else {
                    ivClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_register) {
            startActivity(new Intent(this, RegisterActivity.class));
        } else if (id == R.id.tv_forget_password) {
            startActivity(new Intent(this, ForgetPasswordActivity.class));
        } else if (id == R.id.tv_login) {
            // The keyboard is closed before the request starts.
            IMEManager.closeIME(etPassword);

            get();
        } else if (id == R.id.iv_clear) {
            etUsername.setText("");
        } else if (id == R.id.ll_wechat) {
            // Starts an authorization whose outcome is delivered to authListener, not returned
            // here.
            shareAPI.doOauthVerify(mActivity, SHARE_MEDIA.WEIXIN, authListener);
        }
    }

    private void get() {
        String username = etUsername.getText().toString();
        String password = etPassword.getText().toString();
        // Only emptiness is checked, so whitespace-only input is still sent.
        if (username.length() <= 0 || password.length() <= 0) {
            LogManager.tS(this, "请先输入用户名/密码");
            return;
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        // The login action is sent as an ordinary action parameter, alongside the raw username and
        // password, in a POST.
        mCall = UrlManager.okHttp(this).path("action/userjson/login.jsp").put("action", "login")
                .put("username", username).put("password", password).post(new OkHttpManager.Callback() {
                    @Override
                    public void failure(OkHttpManager.Result result) throws Exception {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (result.hasNetwork()) {
                            LogManager.tS(mActivity, R.string.http_request_failure);
                        } else {
                            LogManager.tS(mActivity, R.string.http_not_network);
                        }
                    }

                    @Override
                    public void success(OkHttpManager.Result result) throws Exception {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        JSONObject object = result.jsonObject(false);
                        if (object == null) {
                            LogManager.tS(mActivity, R.string.http_unknown);
                            return;
                        }
                        // A true type flag leads to parse; otherwise the server's msg, or an empty
                        // string, is shown and the screen stays open.
                        if (object.optBoolean("type", false)) {
                            parse(object);
                        } else {
                            LogManager.tS(mActivity, object.optString("msg", ""));
                        }
                    }
                });
    }

    /**
     * 解析登录结果
     */
    private void parse(JSONObject object) {
        // uid becomes the user id, and both mobile and username are taken from the same
        // mem_username value.
        user.userId = object.optString("uid");
        user.avatar = object.optString("mem_headpic");
        user.mobile = object.optString("mem_username");
        user.username = object.optString("mem_username");
        user.nickname = object.optString("mem_name");
        // optInt yields 0 when mem_sex is missing or not a number.
        user.sex = object.optInt("mem_sex");
        try {
            // If the package lookup fails, versionCode keeps whatever value the User already had.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            user.versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The user is saved before MainActivity starts, so that screen starts with the new values
        // already stored.
        user.save();

        startActivity(new Intent(mActivity, MainActivity.class));
        // Finishing removes the login screen, so back from MainActivity does not return here.
        finish();
    }

    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // This listener can run twice in one login. When action is 0, it asks for platform
            // info and passes itself as the callback. When action is 2, it reads the profile map
            // and calls doOauthLogin. Any other action value only logs the map.
            try {
                Log.i(TAG, JSONManager.toJSONObject(new HashMap<String, String>(data)).toString());

                if (action == 0) {
                    shareAPI.getPlatformInfo(mActivity, platform, this);
                } else if (action == 2) {
                    // The profile values are copied into the shared User, and openid serves as the
                    // username sent to the server.
                    user.avatar = data.get("headimgurl");   //图像
                    user.username = data.get("openid");     //标识
                    user.nickname = data.get("nickname");   //昵称
                    user.sex = Integer.parseInt(data.get("sex"));     //性别
                    try {
                        PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        user.versionCode = packageInfo.versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // versionCode is set above but is not sent; user.save happens only later,
                    // after the server replies with success.
                    doOauthLogin(platform, user.username, user.nickname, user.avatar);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Errors from either authorization step only show the throwable's message.
            LogManager.tS(mActivity, t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        }
    };

    /**
     * Registers or signs in the third-party account with the server, using openId as username,
     * then stores the returned user id.
     */
    private void doOauthLogin(SHARE_MEDIA platform, String openId, String nick, String headImgUrl) {

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        //1QQ登录，2微信登录，3微博登录
        int type = 1;
        // The initial value of 1 also covers any platform other than the three checked, so unknown
        // platforms are sent as type 1.
        if (platform == SHARE_MEDIA.QQ) {
            type = 1;
        } else if (platform == SHARE_MEDIA.WEIXIN) {
            type = 2;
        } else if (platform == SHARE_MEDIA.SINA) {
            type = 3;
        }
        // Unlike password login, this request is sent as a GET with the setuserother action.
        mCall = UrlManager.okHttp(this).path("action/userjson/login.jsp").put("action", "setuserother")
                .put("type", type)
                .put("username", openId)
                .put("mem_name", nick)
                .put("mem_headpic", headImgUrl).get(new OkHttpManager.Callback() {
                    @Override
                    public void success(OkHttpManager.Result result) throws Exception {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        JSONObject object = result.jsonObject(false);
                        if (object == null) {
                            LogManager.tS(mActivity, R.string.http_unknown);
                            return;
                        }
                        if (object.optBoolean("type", false)) {
                            /**
                             * 解析返回信息
                             * userid
                             */
                            user.userId = object.optString("userid");
                            // Only userid is taken from the reply; nickname, avatar and sex stay
                            // as read from the platform profile.
                            user.save();
                            startActivity(new Intent(mActivity, MainActivity.class));
                            finish();

                        } else {
                            LogManager.tS(mActivity, object.optString("msg", ""));
                        }
                    }

                    @Override
                    public void failure(OkHttpManager.Result result) throws Exception {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (result.hasNetwork()) {
                            LogManager.tS(mActivity, R.string.http_request_failure);
                        } else {
                            LogManager.tS(mActivity, R.string.http_not_network);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also handed to shareAPI so the authorization begun with
        // doOauthVerify can finish and call authListener.
        shareAPI.onActivityResult(requestCode, resultCode, data);
    }
}
