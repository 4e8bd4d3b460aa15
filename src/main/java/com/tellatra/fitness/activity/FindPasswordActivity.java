/*
 * Lets the user set a new password once a verification code is known; the code arrives as the
 * ARG_VERIFY intent extra. A tap on tv_modify validates the two entered passwords, then post()
 * sends the password and code to login.jsp with action setpwd. A spinner dialog covers the
 * request, and cancelling the dialog cancels the pending call stored in mCall. On success the
 * activity finishes; the server's message is reported either way.
 */
package com.tellatra.fitness.activity;

import a.b.c.activity.BaseActivity;
import a.b.c.manager.LogManager;
import a.b.c.manager.OkHttpManager;
import a.b.c.manager.UrlManager;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.github.elvitec.header.HeaderManager;
import com.tellatra.fitness.R;

import org.json.JSONObject;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the verification code. ForgetPasswordActivity fills it with the code
     * the user typed there.
     */
    public static final String ARG_VERIFY = "arg_verify";
    private EditText etPassword, etPasswordAgain;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        new HeaderManager().init(this);

        etPassword = (EditText) findViewById(R.id.et_password);
        etPasswordAgain = (EditText) findViewById(R.id.et_password_again);

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在提交请求...");
        // Touches outside the dialog do not dismiss it, but a back press still cancels it.
        // Cancelling fires the listener below, which aborts the running request.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mCall != null) mCall.cancel();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_modify) {
            // Checks run in order and stop at the first failure: fewer than 6 characters, then an
            // empty confirmation, then a mismatch. For example, "abc123" and "abc124" pass the
            // first two checks and fail the third. Only length is checked, not which characters
            // are used.
            if (etPassword.getText().toString().length() < 6) {
                LogManager.tS(this, "密码至少6位数字或字母");
            }else if (etPasswordAgain.getText().toString().length() <= 0) {
                LogManager.tS(this, "请先输入确认密码");
            }else if (!etPassword.getText().toString().equals(etPasswordAgain.getText().toString())) {
                LogManager.tS(this, "两次输入的密码不一致");
            } else{
                post();
            }
        }
    }

    private void post(){
        // The dialog is shown only if not already visible, and both callbacks dismiss it before
        // reporting anything.
        if (!progressDialog.isShowing()) progressDialog.show();
        mCall = UrlManager.okHttp(this).path("action/userjson/login.jsp").action("setpwd")
                .put("password", etPassword.getText().toString())
                .put("verify", getIntent().getStringExtra(ARG_VERIFY))
                .post(new OkHttpManager.Callback() {
                    @Override
                    public void failure(OkHttpManager.Result result) throws Exception {
                        progressDialog.dismiss();
                        if (result.hasNetwork()){
                            LogManager.tS(mActivity, R.string.http_request_failure);
                        }else{
                            LogManager.tS(mActivity, R.string.http_not_network);
                        }
                    }

                    @Override
                    public void success(OkHttpManager.Result result) throws Exception {
                        progressDialog.dismiss();
                        JSONObject json = result.jsonObject(false);
                        if (json != null){
                            // When "type" is true the activity finishes, but the msg line below
                            // still runs. The server's message is therefore reported on both
                            // acceptance and rejection.
                            if (json.optBoolean("type", false)){
                                finish();
                            }
                            LogManager.tS(mActivity, json.optString("msg", ""));
                        }else{
                            LogManager.tS(mActivity, R.string.http_unknown);
                        }
                    }
                });
    }
}
