/*
 * Registers a new account by phone number: the user requests an SMS verification code, then
 * submits number, code and password. Both requests go to the same login endpoint with different
 * action values and store their pending call in mCall, so cancelling the progress dialog can
 * cancel the request. A successful code request starts a 60-second countdown on the code button
 * driven by a Timer. A successful registration saves the returned user id and the app's version
 * code in User, opens BasicInfoActivity and finishes with RESULT_OK.
 */
package com.tellatra.fitness.activity;

import a.b.c.User;
import a.b.c.activity.BaseActivity;
import a.b.c.manager.LogManager;
import a.b.c.manager.OkHttpManager;
import a.b.c.manager.UrlManager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.github.elvitec.header.HeaderManager;
import com.tellatra.fitness.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

//注册
public class RegisterActivity extends BaseActivity implements View.OnClickListener{

    private EditText etUsername;
    private EditText etPassword;
    private EditText etSecurity;
    private ProgressDialog progressDialog;
    private TextView tvSecurityCode;
    private CheckBox checkBox;
    //验证码
    private Timer mTimer;
    /**
     * Seconds left in the resend countdown; put back to 60 when it reaches zero.
     */
    private int mCount = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Back in the header closes this screen and starts WelcomeActivity rather than only
        // returning to the previous one.
        new HeaderManager().init(this)
                .left0(R.mipmap.default_back,"",new HeaderManager.HeaderCallback() {
                    @Override
                    public void callback(int viewType, HeaderManager headerManager) {
                        mActivity.finish();
                        startActivity(new Intent(RegisterActivity.this,WelcomeActivity.class));
                    }
                });
        etUsername = (EditText) findViewById(R.id.et_username);
        etPassword = (EditText) findViewById(R.id.et_password);
        etSecurity = (EditText) findViewById(R.id.et_security_code);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在提交注册请求...");
        progressDialog.setCanceledOnTouchOutside(false);
        // Cancelling the dialog cancels whichever request mCall last held, which may be the code
        // request rather than the registration.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(mCall != null){
                    mCall.cancel();
                }
            }
        });
        // Created here so the cancel in onDestroy and the cancel before each new countdown always
        // have a Timer to act on.
        mTimer = new Timer();
        findViewById(R.id.tv_service).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        checkBox = ((CheckBox) findViewById(R.id.checkbox));
        tvSecurityCode = ((TextView) findViewById(R.id.tv_security_code));
        // The null check lets a layout without the code button still load.
        if (tvSecurityCode != null) {
            tvSecurityCode.setOnClickListener(this);//验证码
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_register){
            // Checks run in order and only the first failure is shown: empty phone, empty code,
            // password under 6 characters, then the unchecked agreement box; a 5-character
            // password with everything else filled gets only the password message.
            if(etUsername.getText().toString().length() <= 0){
                LogManager.tS(this,"请先输入用户名");
            } else if(etSecurity.getText().toString().length() <= 0){
                LogManager.tS(this,"请先输入验证码");
            } else if(etPassword.getText().toString().length() < 6){
                LogManager.tS(this,"密码至少6位数字或字母");
            } else if (!checkBox.isChecked()) {
                LogManager.tS(mActivity,"请勾选智能健身用户协议");
            } else {
                get();
            }
        } else if(v.getId() == R.id.tv_service){
            // The agreement page is a bundled asset opened in WebpageView.
            Intent intent = new Intent(mActivity, WebpageView.class);
            intent.putExtra(WebpageView.EXTRA_TITLE, "智能健身用户协议");
            intent.putExtra(WebpageView.EXTRA_URL, "file:///android_asset/service.html");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }else if (v.getId() == R.id.tv_security_code) {
            // Only emptiness is checked here; no format check is made on the number.
            if (etUsername.getText().toString().length() == 0) {
                LogManager.tS(mActivity,"请输入手机号码");
            } else {
                //验证码
                getVerifyCode();
            }
        }
    }

    private void getVerifyCode() {
        // Disabled before the request so repeated taps cannot send duplicates; every failure path
        // below re-enables it, and only a successful send keeps it disabled until the countdown
        // ends.
        tvSecurityCode.setEnabled(false);

        mCall =  UrlManager.okHttp(this).path("action/userjson/login.jsp")
                .put("action", "getverify")
                .put("mobile", etUsername.getText().toString())
                .put("opt", "1")
                .get(new OkHttpManager.Callback() {

                    @Override
                    public void failure(final OkHttpManager.Result result) throws Exception {
                        tvSecurityCode.setEnabled(true);
                        // hasNetwork separates a failed request from a missing connection and
                        // picks the message shown.
                        if (result.hasNetwork()) {
                            LogManager.tS(mActivity,R.string.http_request_failure);
                        } else {
                            LogManager.tS(mActivity,R.string.http_not_network);
                        }
                    }

                    @Override
                    public void success(final OkHttpManager.Result result) throws Exception {
                        final JSONObject object = result.jsonObject(false);
                        if (object != null) {
                            // A "type" flag of true means the code was sent; otherwise the
                            // server's "msg" text is shown.
                            if (object.optBoolean("type", false)) {
                                tvSecurityCode.setEnabled(false);
                                // A cancelled Timer cannot be scheduled again, so it is replaced;
                                // the cancel also stops any countdown still running from an
                                // earlier send.
                                mTimer.cancel();
                                mTimer = new Timer();
                                // First tick after one second, then every second; the Timer runs
                                // on its own thread, so each tick only posts its work through
                                // mHandler.
                                mTimer.scheduleAtFixedRate(new TimerTask() {
                                    @Override
                                    public void run() {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // From 60 the label shows 59, 58 down to 1, and on
                                                // the 60th tick the timer stops, the count resets
                                                // and the button shows its label again and is
                                                // re-enabled.
                                                mCount--;
                                                if (mCount == 0) {
                                                    mTimer.cancel();
                                                    mCount = 60;
                                                    tvSecurityCode.setEnabled(true);
                                                    tvSecurityCode.setText("验证码");
                                                } else {
                                                    tvSecurityCode.setText(String.valueOf(mCount));
                                                }
                                            }
                                        });
                                    }
                                }, 1000, 1000);
                                LogManager.tS(mActivity,"请注意查收");
                            } else {
                                tvSecurityCode.setEnabled(true);
                                LogManager.tS(mActivity,object.optString("msg",""));
                            }
                        } else {
                            tvSecurityCode.setEnabled(true);
                            LogManager.tS(mActivity,R.string.http_unknown);
                        }
                    }
                });
    }

    private void get(){
        final String username = etUsername.getText().toString();
        final String password = etPassword.getText().toString();
        final String code = etSecurity.getText().toString();
        // Always true when reached from onClick, whose checks already require a phone number and a
        // password of six or more characters.
        if(username.length() > 0 && password.length() > 0){
            if(!progressDialog.isShowing()) {
                progressDialog.show();
            }

            mCall = UrlManager.okHttp(this).path("action/userjson/login.jsp")
                    .put("action","mobilereg")
                    .put("verify",code)
                    .put("mobile",username)
                    .put("password",password)
                    .post(new OkHttpManager.Callback() {

                        @Override
                        public void failure(final OkHttpManager.Result result) throws Exception {
                            // Dismissed first on both outcomes so the spinner is gone whatever the
                            // result.
                            if(progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if(result.hasNetwork()) {
                                LogManager.tS(mActivity, R.string.http_request_failure);
                            }else {
                                LogManager.tS(mActivity, R.string.http_not_network);
                            }
                        }

                        @Override
                        public void success(final OkHttpManager.Result result) throws Exception {
                            if(progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            final JSONObject object = result.jsonObject(false);
                            if(object != null) {
                                // The server's msg is shown on either flag value, so a successful
                                // registration shows parse's toast followed by the server message.
                                if (object.optBoolean("type", false)) {
                                    parse(object);
                                }
                                LogManager.tS(mActivity, object.optString("msg", ""));
                            }else {
                                LogManager.tS(mActivity, R.string.http_unknown);
                            }
                        }
                    });
        } else{
            LogManager.tS(this,"请先输入用户名/密码");
        }
    }

    private void parse(JSONObject object){
        LogManager.tS(mActivity,"注册成功");
        User user = new User(mActivity);
        // Falls back to "0" when the response has no userid.
        user.userId = object.optString("userid","0");
        PackageInfo packageInfo;
        try {
            // A lookup failure only skips the version code; the user is still saved and the flow
            // continues.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            user.versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Saved before BasicInfoActivity is started, and the caller then receives RESULT_OK as
        // this screen finishes.
        user.save();
        BasicInfoActivity.start(mActivity);
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops any countdown still running so its ticks no longer update the code button after
        // the activity is gone.
        mTimer.cancel();
        super.onDestroy();
    }
}
