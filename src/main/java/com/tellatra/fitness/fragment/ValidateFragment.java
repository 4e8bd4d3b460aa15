/*
 * Shows a coach's request to add the user as a student, using a string map passed in through the
 * fragment arguments. Accept sends setCoachMemberStatus with status 1 and refuse sends it with
 * status 2, while a progress dialog is shown. If the server reports success the hosting activity
 * finishes; otherwise the server's msg is shown. On a request failure the reload view appears,
 * with a message that depends on whether a network is available. Cancelling the dialog cancels the
 * request stored in mCall.
 */
package com.tellatra.fitness.fragment;

import a.b.c.fragment.AbsContentFragment;
import a.b.c.manager.LogManager;
import a.b.c.manager.OkHttpManager;
import a.b.c.manager.UrlManager;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.elvitec.header.HeaderManager;
import com.tellatra.fitness.R;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class ValidateFragment extends AbsContentFragment implements View.OnClickListener {

    /**
     * Filled from the arguments in onCreateView. The keys read are COACH_NAME, COACH_AGE,
     * COACH_SEX, COACH_HEARDPIC and COACH_ID.
     */
    private HashMap<String, String> coachMap;

    private TextView mName;
    private TextView mAge;
    private TextView mContent;
    private ImageView mImage;
    private ImageView mSex;

    private ProgressDialog progressDialog;

    /**
     * The map is stored as a Serializable under ARG_DATA, the same key onCreateView reads it back
     * with.
     */
    public static ValidateFragment newInstance(HashMap<String, String> coachMap) {
        Bundle args = new Bundle();
        args.putSerializable("ARG_DATA", coachMap);
        ValidateFragment fragment = new ValidateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        coachMap = (HashMap<String, String>) getArguments().getSerializable("ARG_DATA");

        mRootView = inflater.inflate(R.layout.fragment_validate, container, false);

        new HeaderManager().init(mActivity, mRootView)
                .title("验证信息");

        mName = (TextView) mRootView.findViewById(R.id.tv_name);
        mAge = (TextView) mRootView.findViewById(R.id.tv_age);
        mContent = (TextView) mRootView.findViewById(R.id.tv_content);
        mImage = (ImageView) mRootView.findViewById(R.id.iv_image);
        mSex = (ImageView) mRootView.findViewById(R.id.iv_sex);

        mRootView.findViewById(R.id.txt_accept).setOnClickListener(this);
        mRootView.findViewById(R.id.txt_refuse).setOnClickListener(this);

        // Touches outside the dialog do not close it, but the back key still can, and cancelling
        // stops the request held in mCall.
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("请稍后...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mCall != null) {
                    mCall.cancel();
                }
            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * This runs after onCreateView, so the views and coachMap are already set. The views are
     * filled again on every start.
     */
    @Override
    public void onStart() {
        super.onStart();
        hideLoading();
        initData();
    }

    private void initData() {
        // A missing key comes out as the text "null", because String.valueOf is given a null
        // object.
        mName.setText(String.valueOf(coachMap.get("COACH_NAME")));
        mAge.setText(String.valueOf(coachMap.get("COACH_AGE")));
        mContent.setText(String.format(Locale.getDefault(), "%s请求添加你为学员", coachMap.get("COACH_NAME")));
        // A missing or non-numeric COACH_SEX throws NumberFormatException. Only 1 shows the male
        // icon; any other number shows the female one.
        int sex = Integer.parseInt(coachMap.get("COACH_SEX"));
        if (sex == 1) {
            mSex.setImageResource(R.mipmap.ic_male_green_44x44);
        } else {
            mSex.setImageResource(R.mipmap.ic_female_orange_44x44);
        }
        OkHttpManager.roundBitmap(coachMap.get("COACH_HEARDPIC"), mImage, R.mipmap.user_avatar_default);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_accept:
                get(1);
                break;
            case R.id.txt_refuse:
                get(2);
                break;
        }
    }

    private void get(final int status) {
        // The dialog is shown only if it is not already up.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        mCall = UrlManager.okHttp(mActivity)
                .path("action/userjson/training.jsp")
                .action("setCoachMemberStatus")
                .put("coach_id", coachMap.get("COACH_ID"))
                .put("status", status)
                .get(new OkHttpManager.Callback() {
                    @Override
                    public void success(OkHttpManager.Result result) throws Exception {
                        // The dialog is dismissed first, whatever the reply. A null object leaves
                        // the screen unchanged.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        hideLoading();
                        JSONObject object = result.jsonObject(false);
                        if (object != null) {
                            // On success the activity finishes for both accept and refuse. On
                            // failure the server's msg text is shown.
                            if (object.optBoolean("type", false)) {
                                if (status == 1) {
                                }
                                mActivity.finish();
                            } else {
                                LogManager.tS(mActivity, object.optString("msg"));
                            }
                        }
                    }

                    @Override
                    public void failure(OkHttpManager.Result result) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // The reload view replaces the content, and the message text depends on
                        // hasNetwork.
                        showReload();
                        if (result.hasNetwork()) {
                            LogManager.tS(mActivity, R.string.http_request_failure);
                        } else {
                            LogManager.tS(mActivity, R.string.http_not_network);
                        }
                    }
                });
    }
}
