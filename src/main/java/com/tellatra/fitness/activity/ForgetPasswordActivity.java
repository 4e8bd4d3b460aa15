/*
 * Handles the first step of password recovery. The user enters a mobile number and requests a
 * verification code with getSecurityCode(), then submits number and code with get().
 * getSecurityCode disables the code button and, once the server accepts, runs a 60-second
 * countdown on a java.util.Timer. Each tick is posted through mHandler rather than touching views
 * from the timer thread, and every non-success path re-enables the button. When get() succeeds,
 * the returned user id is saved, FindPasswordActivity is opened with the code as ARG_VERIFY, and
 * this activity finishes; onDestroy cancels any running timer.
 */
package com.tellatra.fitness.activity;

import a.b.c.User;
import a.b.c.activity.BaseActivity;
import a.b.c.manager.LogManager;
import a.b.c.manager.OkHttpManager;
import a.b.c.manager.UrlManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.elvitec.header.HeaderManager;
import com.tellatra.fitness.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText etUsername, etSecurityCode;
    private TextView tvSecurityCode;
    private Timer timer;
    /**
     * Seconds left before the code button is re-enabled. It counts down from 60 and is reset to 60
     * when it reaches zero, so the next request starts a full countdown.
     */
    private int timeCounter = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        new HeaderManager().init(this);

        etUsername = (EditText) findViewById(R.id.et_username);
        etSecurityCode = (EditText) findViewById(R.id.et_security_code);

        tvSecurityCode = (TextView) findViewById(R.id.tv_security_code);
        if (tvSecurityCode != null) tvSecurityCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_security_code) {
             getSecurityCode();
        } else if (v.getId() == R.id.tv_next) {
            // Only emptiness is checked here; the format of the number and the code is left to the
            // server.
            if (etUsername.getText().toString().length()<=0){
                LogManager.tS(this, "请先输入手机号码");
            }else if (etSecurityCode.getText().toString().length()<=0){
                LogManager.tS(this, "请先输入验证码");
            }else{
                 get();
            }
        }
    }

    private void get(){
        // Sends action getpwd with the typed mobile number and code as GET parameters, keeping the
        // call in mCall.
        mCall = UrlManager.okHttp(this).path("action/userjson/login.jsp")
                .put("action", "getpwd")
                .put("mobile", etUsername.getText().toString())
                .put("verify", etSecurityCode.getText().toString())
                .get(new OkHttpManager.Callback() {
                    @Override
                    public void failure(OkHttpManager.Result result) throws Exception {
                        if (result.hasNetwork()){
                            LogManager.tS(mActivity, R.string.http_request_failure);
                        }else{
                            LogManager.tS(mActivity, R.string.http_not_network);
                        }
                    }

                    @Override
                    public void success(OkHttpManager.Result result) throws Exception {
                        JSONObject json = result.jsonObject(false);
                        if (json != null){
                            if (json.optBoolean("type", false)){
                                User user = new User(mActivity);
                                // Falls back to "0" when the reply has no userid, and the value is
                                // stored through user.save() before moving on.
                                user.userId = json.optString("userid", "0");
                                user.save();
                                Intent intent = new Intent(mActivity, FindPasswordActivity.class);
                                // The code forwarded is the one the user typed, not a value from
                                // the reply. FindPasswordActivity later sends this same code with
                                // setpwd.
                                intent.putExtra(FindPasswordActivity.ARG_VERIFY, etSecurityCode.getText().toString());
                                startActivity(intent);
                                finish();
                            }else{
                                LogManager.tS(mActivity, json.optString("msg", ""));
                            }
                        }else{
                            LogManager.tS(mActivity, R.string.http_unknown);
                        }
                    }
                });
    }

    private void getSecurityCode(){
        String username = etUsername.getText().toString();
        if (username.length() <= 0){
            LogManager.tS(this, "请先输入手机号码");
        }else{
            // Disabling the button first blocks repeat requests while one is in flight or the
            // countdown is running. Every failure or rejection branch below turns it back on.
            tvSecurityCode.setEnabled(false);
            mCall = UrlManager.okHttp(this).path("action/userjson/login.jsp").action("getverify")
                    .put("opt", 2)
                    .put("mobile", username)
                    .get(new OkHttpManager.Callback() {
                        @Override
                        public void failure(OkHttpManager.Result result) throws Exception {
                            tvSecurityCode.setEnabled(true);
                            if (result.hasNetwork()){
                                LogManager.tS(mActivity, R.string.http_request_failure);
                            }else{
                                LogManager.tS(mActivity, R.string.http_not_network);
                            }
                        }

                        @Override
                        public void success(OkHttpManager.Result result) throws Exception {
                            JSONObject json = result.jsonObject(false);
                            if (json != null){
                                if (json.optBoolean("type", false)){
                                    // count down once per second before a new code may be requested
                                    timer = new Timer();
                                    // The first tick fires after 1000 ms and then every 1000 ms.
                                    // The first tick drops the counter from 60 to 59, so the
                                    // button shows 59 down to 1. On the 60th tick, 60 seconds
                                    // after success, the timer is cancelled, the counter is reset
                                    // to 60, and the button is re-enabled with its label restored.
                                    timer.scheduleAtFixedRate(new TimerTask() {
                                        @Override
                                        public void run() {
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    timeCounter--;
                                                    if (timeCounter == 0) {
                                                        timer.cancel();
                                                        timeCounter = 60;
                                                        tvSecurityCode.setEnabled(true);
                                                        tvSecurityCode.setText("验证码");
                                                    } else {
                                                        tvSecurityCode.setText(String.valueOf(timeCounter));
                                                    }
                                                }
                                            });
                                        }
                                    }, 1000, 1000);
                                    LogManager.tS(mActivity, "请注意查收");
                                }else{
                                    tvSecurityCode.setEnabled(true);
                                    LogManager.tS(mActivity, json.optString("msg", ""));
                                }
                            }else{
                                tvSecurityCode.setEnabled(true);
                                LogManager.tS(mActivity, R.string.http_unknown);
                            }
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        // timer stays null if no code request ever succeeded. Cancelling it stops further ticks
        // from posting updates for views of a destroyed activity.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
