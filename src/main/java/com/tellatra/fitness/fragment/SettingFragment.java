/*
 * Shows the settings screen and handles each of its rows: the push switch, sharing, cache
 * clearing, the help page, feedback, update checks, about and logout. onCreateView builds the
 * views, shows the current cache size, restores the push flag and creates the UpdateManager.
 * Clicks and switch changes then come back through onClick and onCheckedChanged. The push flag is
 * kept in two places: a private preferences file with one key per user id, and the User record's
 * msgReceivePush field. onCheckedChanged writes both.
 */
package com.tellatra.fitness.fragment;

import a.b.c.User;
import a.b.c.fragment.BaseFragment;
import a.b.c.manager.EventManager;
import a.b.c.manager.FileManager;
import a.b.c.manager.LogManager;
import a.b.c.manager.UpdateManager;
import a.b.c.widget.WtfIosDialog;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.github.elvitec.header.HeaderManager;
import com.tellatra.fitness.R;
import com.tellatra.fitness.activity.ContainerActivity;
import com.tellatra.fitness.activity.LoginActivity;
import com.tellatra.fitness.activity.MainActivity;
import com.tellatra.fitness.activity.WebpageView;
import com.lorrorix.umengsocialize.UMSocial;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.media.UMImage;

public class SettingFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView mClearCache;
    private SwitchCompat switchCompat;
    private UpdateManager updateManager;
    /**
     * Name of the preferences file used by setPush and getPush; the key inside it is built per
     * user.
     */
    private static final String SETTING_PUSH = "setting_push";
    public SettingFragment() {
    }

    public static SettingFragment newInstance() {
        Bundle args = new Bundle();
        SettingFragment fragment = new SettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_setting, container, false);
        new HeaderManager().init(mActivity, mRootView).title("设置");
        mClearCache = (TextView) mRootView.findViewById(R.id.tv_size);
        // An empty label here means getCache found no bytes, and the ll_clear click relies on
        // that.
        mClearCache.setText(getCache());
        switchCompat = (SwitchCompat) mRootView.findViewById(R.id.sw_receive);
        mRootView.findViewById(R.id.ll_receive).setOnClickListener(this);
        mRootView.findViewById(R.id.ll_share).setOnClickListener(this);
        mRootView.findViewById(R.id.ll_clear).setOnClickListener(this);
        mRootView.findViewById(R.id.ll_problem).setOnClickListener(this);
        mRootView.findViewById(R.id.ll_feedback).setOnClickListener(this);
        mRootView.findViewById(R.id.ll_update).setOnClickListener(this);
        mRootView.findViewById(R.id.ll_about).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_logout).setOnClickListener(this);
        // The listener is attached before the stored value is applied. If getPush differs from the
        // switch's current state, setChecked fires onCheckedChanged, which writes the same value
        // back and saves the User.
        switchCompat.setOnCheckedChangeListener(this);
        switchCompat.setChecked(getPush());
        // Created only here, so the window attach and detach callbacks below need onCreateView to
        // have run first.
        updateManager = UpdateManager.newInstance(mActivity);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_receive:
                // This toggles the switch. The change then reaches onCheckedChanged through the
                // listener.
                switchCompat.setChecked(!switchCompat.isChecked());
                break;
            case R.id.ll_share:
                ShareContent content = new ShareContent();
                content.mTitle = getString(R.string.app_name);
                content.mText = "你可以把健康随身携带，来一次随身旅行，开启健身之旅。";
                content.mTargetUrl = "http://www.gymhub.example:80/down/member_index.html";
                content.mMedia = new UMImage(mActivity, R.mipmap.ic_launcher);
                UMSocial.showShareBoard(mActivity, content, null);
                break;
            case R.id.ll_clear:
                // An empty size label means the cache held nothing, so the delete and the toast
                // are both skipped. After a clear the label is set to empty, so a second tap does
                // nothing.
                if (!TextUtils.isEmpty(mClearCache.getText().toString())) {
                    clearCache();
                    mClearCache.setText("");
                    LogManager.tS(mActivity, "清除成功");
                }
                break;
            case R.id.ll_problem:
                Intent intent = new Intent(mActivity, WebpageView.class);
                intent.putExtra("EXTRA_TITLE", "常见问题");
                intent.putExtra("EXTRA_URL", "http://www.gymhub.example/share/faq/list.html");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.ll_feedback:
                ContainerActivity.start(mActivity, ContainerActivity.FRAG_FEEDBACK);
                break;
            case R.id.ll_update:
                // The mode value is passed straight to UpdateManager; check() runs the update
                // check in that mode.
                updateManager.mode(1).check();
                break;
            case R.id.ll_about:
                ContainerActivity.start(mActivity, ContainerActivity.FRAG_ABOUT);
                break;
            case R.id.tv_logout:
                logout();
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation first. The negative button has no listener, so cancelling only closes
     * the dialog.
     */
    private void logout() {
        WtfIosDialog.newInstance(mActivity)
                .setMsg("确定要退出登录吗？")
                .setOnNegativeListener("取消", null)
                .setOnPositiveListener("确定", new WtfIosDialog.OnPositiveListener() {
                    @Override
                    public void onPositive(Dialog dialog, View v) {
                        // On confirm, the cache and the stored User are wiped. An update event
                        // addressed from this class to MainActivity is posted, the login screen is
                        // opened and the host activity is finished.
                        clearCache();

                        User user = new User(mActivity);
                        user.clear();
                        EventManager.get().post(EventManager.newUpdate(SettingFragment.class, MainActivity.class));
                        startActivity(new Intent(mActivity, LoginActivity.class));
                        mActivity.finish();

                    }
                })
                .show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.sw_receive:
                // The toast is shown only when push is turned off; turning it on is silent.
                if (!switchCompat.isChecked()) {
                    LogManager.tS(mActivity, "不再接收任何推送消息");
                }
                // The flag goes both to the per-user preference and to the User record, so both
                // stay in step with the switch.
                setPush(isChecked);
                User user = new User(mActivity);
                user.msgReceivePush = isChecked;
                user.save();
                break;
            default:
                break;
        }
    }


    /**
     * Sums the sizes of the files under the app's cache directory. A total of zero or less gives
     * an empty string rather than a formatted size.
     */
    public String getCache() {
        long len = FileManager.getFilesLen(mActivity.getCacheDir());
        return len > 0 ? FileManager.getLenStr(len) : "";
    }

    public void clearCache() {
        FileManager.deleteFiles(mActivity.getCacheDir());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateManager.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        updateManager.onDetachedFromWindow();
    }

    /**
     * The key is the user id followed by "SET_PUST", so a user id of 42 gives "42SET_PUST" and
     * each account keeps its own flag. commit writes to disk before returning.
     */
    private void setPush(boolean isPush) {
        SharedPreferences settings = mActivity.getSharedPreferences(SETTING_PUSH,
                mActivity.MODE_PRIVATE);
        User user = new User(mActivity);
        String pushName = user.userId + "SET_PUST";
        settings.edit().putBoolean(pushName, isPush).commit();
    }

    /**
     * Reads the same per-user key that setPush writes. A user who has never set it gets true, so
     * push starts on.
     */
    private boolean getPush() {
        SharedPreferences settings = mActivity.getSharedPreferences(SETTING_PUSH,
                mActivity.MODE_PRIVATE);
        User user = new User(mActivity);
        String pushName = user.userId + "SET_PUST";
        return settings.getBoolean(pushName, true);
    }
}
