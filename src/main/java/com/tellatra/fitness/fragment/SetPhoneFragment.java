/*
 * Binds a phone number to the current user through a verification code. getSecurityCode requests a
 * code for the entered number and disables the code button. On server success, a Timer ticks once
 * per second and posts to mHandler, which counts timeCounter down from 60 and shows it on the
 * button until it resets. The complete button checks both fields, then get() sends the number and
 * code; on success it stores the number as both mobile and username, sends an update event
 * addressed to EditProfileFragment, and finishes the activity. onDestroy stops any running
 * countdown.
 */
package com.tellatra.fitness.fragment;

import a.b.c.User;
import a.b.c.fragment.BaseFragment;
import a.b.c.manager.EventManager;
import a.b.c.manager.LogManager;
import a.b.c.manager.OkHttpManager;
import a.b.c.manager.UrlManager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.github.elvitec.header.HeaderManager;
import com.tellatra.fitness.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SetPhoneFragment extends BaseFragment implements View.OnClickListener{

    private EditText etUsername, etSecurityCode;
    private TextView tvSecurityCode;

    private Timer timer;
    /**
     * Seconds left on the countdown; it is reset to 60 when the countdown ends, so the next
     * request starts again at 60.
     */
    private int timeCounter = 60;

    public static SetPhoneFragment newInstance() {
        Bundle args = new Bundle();
        SetPhoneFragment fragment = new SetPhoneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_set_phone, container, false);

        HeaderManager headerManager = new HeaderManager();
        // Sets up the screen header with its title.
        headerManager.init(mActivity, mRootView).title("设置号码");

        etUsername = (EditText) mRootView.findViewById(R.id.et_username);
        etSecurityCode = (EditText) mRootView.findViewById(R.id.et_security_code);
        tvSecurityCode = (TextView) mRootView.findViewById(R.id.tv_security_code);
        mRootView.findViewById(R.id.tv_complete).setOnClickListener(this);
        tvSecurityCode.setOnClickListener(this);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_security_code: {
                getSecurityCode();
            }
            break;
            case R.id.tv_complete: {
                // Checks that neither field is empty before sending; the server does any further
                // validation.
                if(etUsername.getText().toString().length() <= 0) {
                    LogManager.tS(mActivity, "请先输入手机号码");
                }
                else if (etSecurityCode.getText().toString().length() <= 0) {
                    LogManager.tS(mActivity, "请先输入验证码");
                } else {
                    get();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The countdown would keep posting to this screen's views for up to 60 s.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private void get() {
        mCall = UrlManager.okHttp(mActivity)
                .path("action/userjson/login.jsp")
                .put("action", "setmobile")
                .put("mobile", etUsername.getText().toString())
                .put("verify", etSecurityCode.getText().toString())
                .get(new OkHttpManager.Callback() {
                    @Override
                    public void failure(OkHttpManager.Result result) throws Exception {
                        if (result.hasNetwork()) {
                            LogManager.tS(mActivity, R.string.http_request_failure);
                        } else {
                            LogManager.tS(mActivity, R.string.http_not_network);
                        }
                    }

                    @Override
                    public void success(OkHttpManager.Result result) throws Exception {
                        JSONObject object = result.jsonObject(false);
                        if(object != null) {
                            if(object.optBoolean("type", false)) {
                                User user = new User(mActivity);
                                // The number is read from the field again when the response
                                // arrives, and is stored as both mobile and username.
                                user.mobile = etUsername.getText().toString();
                                user.username = etUsername.getText().toString();
                                user.save();
                                // The event is sent before finish() so the profile screen can
                                // refresh.
                                EventManager.get().post(EventManager.newUpdate(SetPhoneFragment.class, EditProfileFragment.class));
                                mActivity.finish();
                            }
                            // The server's message is shown for both success and failure replies.
                            LogManager.tS(mActivity, object.optString("msg", ""));
                        } else {
                            LogManager.tS(mActivity, R.string.http_unknown);
                        }
                    }
                });
    }


    private void getSecurityCode() {
        String username = etUsername.getText().toString();
        if(username.length() <= 0) {
            LogManager.tS(mActivity, "请先输入手机号码");
        } else {
            // The button stays disabled while the request is in flight. Every failure path
            // re-enables it, while success keeps it disabled until the countdown ends.
            tvSecurityCode.setEnabled(false);

            mCall = UrlManager.okHttp(mActivity)
                    .path("action/userjson/login.jsp")
                    .action("getverify")
                    .put("opt", 3)
                    .put("mobile", username)
                    .get(new OkHttpManager.Callback() {
                        @Override
                        public void failure(OkHttpManager.Result result) throws Exception {
                            tvSecurityCode.setEnabled(true);
                            if(result.hasNetwork()) {
                                LogManager.tS(mActivity, R.string.http_request_failure);
                            } else {
                                LogManager.tS(mActivity, R.string.http_not_network);
                            }
                        }

                        @Override
                        public void success(OkHttpManager.Result result) throws Exception {
                            JSONObject object = result.jsonObject(false);
                            if(object != null) {
                                if(object.optBoolean("type", false)) {
                                    // Each successful request creates a new Timer; the first tick
                                    // comes after 1000 ms, then one tick every 1000 ms.
                                    timer = new Timer();
                                    timer.scheduleAtFixedRate(new TimerTask() {
                                        @Override
                                        public void run() {
                                            // The TimerTask runs on the timer's own thread, so the
                                            // counter and button updates are handed to mHandler.
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Starting from 60, the first tick shows 59. On the
                                                    // 60th tick the counter reaches 0, the timer is
                                                    // cancelled, the counter is reset, and the button is
                                                    // re-enabled with its label restored.
                                                    timeCounter --;
                                                    if(timeCounter == 0) {
                                                        timer.cancel();
                                                        timeCounter  = 60;
                                                        tvSecurityCode.setEnabled(true);
                                                        tvSecurityCode.setText("验证码");
                                                    } else {
                                                        tvSecurityCode.setText(String.valueOf(timeCounter));
                                                    }
                                                }
                                            });
                                        }
                                    }, 1000, 1000);
                                } else {
                                    tvSecurityCode.setEnabled(true);
                                }
                                // Without a default, optString returns "" when "msg" is missing.
                                LogManager.tS(mActivity, object.optString("msg"));
                            } else {
                                // A reply that is not a JSON object re-enables the button so the
                                // user can retry.
                                tvSecurityCode.setEnabled(true);
                                LogManager.tS(mActivity, R.string.http_unknown);
                            }
                        }
                    });
        }
    }

}
