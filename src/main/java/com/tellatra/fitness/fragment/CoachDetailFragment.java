/*
 * Coach profile screen. onStart calls get, and parse fills the avatar, names, address and
 * specialty tags from coach_json. The header has two actions: one confirms and then ends the
 * member's link to the coach through setCoachMemberDel, which notifies
 * MineCoachFragment.ContentFragment and closes the activity; the other opens a share board with a
 * link that carries the coach id. Every request reads the id from the arguments, so the fragment
 * must be built with newInstance.
 */
package com.tellatra.fitness.fragment;

import a.b.c.fragment.AbsContentFragment;
import a.b.c.manager.EventManager;
import a.b.c.manager.LogManager;
import a.b.c.manager.OkHttpManager;
import a.b.c.manager.UrlManager;
import a.b.c.widget.WtfIosDialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.elvitec.header.HeaderManager;
import com.google.android.flexbox.FlexboxLayout;
import com.tellatra.fitness.R;
import com.lorrorix.umengsocialize.UMSocial;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.media.UMImage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  教练 详情 数据
 */
public class CoachDetailFragment extends AbsContentFragment {
    /**
     * These view fields are set in onCreateView and written by parse, so parse depends on
     * onCreateView having run first.
     */
    private ImageView avatar;
    private TextView coachName;
    private TextView gymName;
    private TextView gymAddress;
    private FlexboxLayout flexboxLayout;

    /**
     * The bundle key string is "ARG_ID"; the name ARG_COACH_ID exists only in this class.
     */
    private static final String ARG_COACH_ID = "ARG_ID";

    public static CoachDetailFragment newInstance(String coachId) {
        Bundle args = new Bundle();
        args.putString(ARG_COACH_ID, coachId);
        CoachDetailFragment fragment = new CoachDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_coach_detail, container, false);

        // 获取视图
        avatar = (ImageView) mRootView.findViewById(R.id.iv_avatar);
        coachName = (TextView) mRootView.findViewById(R.id.tv_name);
        gymName = (TextView) mRootView.findViewById(R.id.tv_gym_name);
        gymAddress = (TextView) mRootView.findViewById(R.id.tv_gym_address);
        flexboxLayout = (FlexboxLayout) mRootView.findViewById(R.id.fb_layout);

        // 设置头部
        new HeaderManager().init(mActivity, mRootView)
                .title("教练主页")
                .right1(R.mipmap.ic_bangding_white_48x48, "", new HeaderManager.HeaderCallback() {
                    @Override
                    public void callback(int viewType, HeaderManager headerManager) {
                        // A tap only opens a confirmation; the unbind request is sent only after
                        // the positive button.
                        WtfIosDialog.newInstance(mActivity)
                                .setMsg("是否解除与该教练的学员关系？")
                                .setOnPositiveListener("确认", new WtfIosDialog.OnPositiveListener() {
                                    @Override
                                    public void onPositive(Dialog dialog, View v) {
                                        setCoachMemberDel();
                                    }
                                })
                                .setOnNegativeListener("取消", null)
                                .show();
                    }
                })
                .right0(R.mipmap.ic_share_white_48x48, "", new HeaderManager.HeaderCallback() {
                    @Override
                    public void callback(int viewType, HeaderManager headerManager) {
                        ShareContent sc = new ShareContent();
                        sc.mTitle = getString(R.string.app_name);
                        sc.mText = "你可以把健康随身携带，来一次随身旅行，开启健身之旅。";
                        // The share link ends with the coach id from the arguments, so each coach
                        // gets its own shared page.
                        sc.mTargetUrl = "http://www.demo-host.example:80/share/member_share/share_coach.jsp?coach_id=" + getArguments().getString(ARG_COACH_ID);
                        sc.mMedia = new UMImage(mActivity, R.mipmap.ic_launcher);
                        UMSocial.showShareBoard(mActivity, sc, null);
                    }
                });

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Calling get in onStart reloads the profile each time the fragment becomes visible again, not
     * just once.
     */
    @Override
    public void onStart() {
        super.onStart();
        get();
    }

    /**
     *  获取  详情  数据
     */
    private void get() {
        // Fetches the coach's details; a successful response passes its coach_json object to
        // parse.
        mCall = UrlManager.okHttp(mActivity)
                .path("action/userjson/training.jsp")
                .action("getCoachDetails")
                .put("coach_id", getArguments().getString(ARG_COACH_ID))
                .get(new OkHttpManager.Callback() {

                    public void success(OkHttpManager.Result result) throws Exception {
                        // Loading is hidden before the response is checked. Only a "type" of false
                        // shows the reload view and the server's message.
                        hideLoading();
                        JSONObject obj = result.jsonObject(false);
                        if (obj != null) {
                            if (obj.optBoolean("type", false)) {
                                parse(obj.optJSONObject("coach_json"));
                            } else {
                                showReload();
                                LogManager.tS(mActivity, obj.optString("msg"));
                            }
                        }
                    }

                    public void failure(OkHttpManager.Result result) throws Exception {
                        // The toast depends on hasNetwork: no connection gives the no-network
                        // text, otherwise the generic failure text.
                        showReload();
                        if (result.hasNetwork()) {
                            LogManager.tS(mActivity, R.string.http_request_failure);
                        } else {
                            LogManager.tS(mActivity, R.string.http_not_network);
                        }
                    }
                });
    }

    /**
     * A missing coach_json gives a null argument, which shows the reload view. Otherwise text
     * fields fall back to empty strings and the avatar to the default image.
     */
    private void parse(JSONObject coach) {
        if (coach != null) {
            OkHttpManager.roundBitmap(coach.optString("coach_headpic", ""), avatar, R.mipmap.user_avatar_default);
            coachName.setText(coach.optString("coach_name", ""));
            gymName.setText(coach.optString("gym_name", ""));
            gymAddress.setText(coach.optString("gym_address", ""));
            JSONArray specialty_array = coach.optJSONArray("specialty_array");
            // Old tags are cleared and rebuilt only when the new array has entries, so one tag
            // view is added per element, in array order.
            if (specialty_array != null && specialty_array.length() > 0) {
                flexboxLayout.removeAllViews();
                for (int j = 0; j < specialty_array.length(); j++) {
                    TextView textView = createBaseFlexItemTextView();
                    textView.setText(specialty_array.optJSONObject(j).optString("type_name", ""));
                    flexboxLayout.addView(textView);
                }
            }
        } else {
            showReload();
        }
    }

    /**
     *  解除  学员  关系
     */
    private void setCoachMemberDel() {
        // Sends the unbind request for this coach through mCall, the same field the detail request
        // uses.
        mCall = UrlManager.okHttp(mActivity)
                .path("action/userjson/training.jsp")
                .action("setCoachMemberDel")
                .put("coach_id", getArguments().getString(ARG_COACH_ID))
                .get(new OkHttpManager.Callback() {

                    public void success(OkHttpManager.Result result) throws Exception {
                        hideLoading();
                        JSONObject obj = result.jsonObject(false);
                        if (obj != null) {
                            if (obj.optBoolean("type", false)) {
                                // On success the coach list fragment is told to update, and the
                                // activity is finished, because this profile no longer belongs to
                                // the member.
                                EventManager.get().post(
                                        EventManager.newUpdate(CoachDetailFragment.class, MineCoachFragment.ContentFragment.class)
                                );
                                mActivity.finish();
                            } else {
                                LogManager.tS(mActivity, obj.optString("msg"));
                            }
                        }
                    }

                    public void failure(OkHttpManager.Result result) {
                        if (result.hasNetwork()) {
                            LogManager.tS(mActivity, R.string.http_request_failure);
                        } else {
                            LogManager.tS(mActivity, R.string.http_not_network);
                        }
                    }
                });
    }

    /**
     * Builds one specialty tag. The padding of 32 and 8 is in raw pixels, and setTextSize with a
     * plain float uses sp, so the text is 14sp.
     */
    private TextView createBaseFlexItemTextView() {
        TextView textView = new TextView(mActivity);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.selector_flex_item);
        textView.setPadding(32,8,32,8);
        textView.setTextSize(14.0f);
        return textView;
    }
}
