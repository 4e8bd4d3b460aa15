/*
 * Lets a user change their password. onCreateView builds the header and inputs and routes the
 * complete button to onClick, which validates the three fields before loadData posts the old and
 * new passwords. A reply whose type flag is true finishes the hosting activity, and the server's
 * msg is toasted in either case.
 */
package com.tellatra.fitness.fragment;

import a.b.c.fragment.BaseFragment;
import a.b.c.manager.DialogManager;
import a.b.c.manager.LogManager;
import a.b.c.manager.OkHttpManager;
import a.b.c.manager.UrlManager;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.github.elvitec.header.HeaderManager;
import com.tellatra.fitness.R;

import org.json.JSONObject;

public class PasswordFragment extends BaseFragment implements View.OnClickListener {
    private EditText mCurrent;
    private EditText mNew;
    private EditText mNewDouble;
    /**
     * Created in loadData and dismissed by both callbacks.
     */
    private ProgressDialog dialog;

    public static PasswordFragment newInstance() {
        Bundle args = new Bundle();
        PasswordFragment fragment = new PasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_password, container, false);
        new HeaderManager().init(mActivity, mRootView).title("修改密码");

        mCurrent = (EditText) mRootView.findViewById(R.id.et_current);
        mNew = (EditText) mRootView.findViewById(R.id.et_new);
        mNewDouble = (EditText) mRootView.findViewById(R.id.et_new_double);

        // Only this view routes to onClick, whose switch handles just tv_complete.
        mRootView.findViewById(R.id.tv_complete).setOnClickListener(this);

        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onClick(View v) {
        // Checks run in order and stop at the first failure: the current password, then each new
        // entry, must have at least 6 characters after trimming, and then the two new entries must
        // be equal. For example, a current password of 5 characters is rejected even when the new
        // entries match.
        switch (v.getId()) {
            case R.id.tv_complete:
                String pwd_1 = mNew.getText().toString().trim();
                String pwd_2 = mNewDouble.getText().toString().trim();
                int len = mCurrent.getText().toString().trim().length();
                if (len < 6) {
                    LogManager.tS(mActivity, "密码长度不够");
                    return;
                }
                if (pwd_1.length() < 6) {
                    LogManager.tS(mActivity, "新密码长度不够");
                    return;
                }
                if (pwd_2.length() < 6) {
                    LogManager.tS(mActivity, "新密码长度不够");
                    return;
                }
                if (!pwd_1.equals(pwd_2)) {
                    LogManager.tS(mActivity, "新密码输入不一致!");
                    return;
                }
                loadData();
                break;
        }
    }

    /**
     * Rereads the fields rather than taking the checked values, so it sends their trimmed contents
     * at the time of the call. The confirmation field is not sent.
     */
    private void loadData() {
        dialog = DialogManager.showProgressDialog(mActivity, "正在修改中...");
        DialogManager.setDialogOnBackKey(dialog, null);
        mCall = UrlManager
                .okHttp(mActivity)
                .path("action/userjson/login.jsp")
                .action("updatePassword")
                .put("password_old", mCurrent.getText().toString().trim())
                .put("password", mNew.getText().toString().trim())
                .post(new OkHttpManager.Callback() {
                    @Override
                    public void failure(OkHttpManager.Result result) {
                        dialog.dismiss();
                        if (result.hasNetwork()) {
                            LogManager.tS(mActivity, R.string.http_request_failure);
                        } else {
                            LogManager.tS(mActivity, R.string.http_not_network);
                        }
                    }

                    @Override
                    public void success(OkHttpManager.Result result) throws Exception {
                        dialog.dismiss();
                        JSONObject object = result.jsonObject(false);
                        if (object != null) {
                            if (object.optBoolean("type", false)) {
                                mActivity.finish();
                            }
                            // Shown after a success as well, because finishing the activity does
                            // not stop this line. A body that is not JSON shows nothing.
                            LogManager.tS(mActivity, object.optString("msg"));
                        }
                    }
                });
    }
}
