/*
 * Shows the signed-in user's profile tab: avatar, nickname and three child pages, one visible at a
 * time. The stored User is drawn first, then a GetUserInfo request refreshes it; parse saves the
 * reply so that the following initData redraws from the updated User. The three child fragments
 * share one container and are only shown or hidden after being added once, driven by the radio
 * group. Header buttons open the QR code screen, a Bluetooth scan that leads to
 * BodyFatNewActivity, or settings. The fragment listens on the event bus from onCreate until
 * onDestroy, and eventUpdate redraws the profile or rescans depending on who sent the update.
 */
package com.tellatra.fitness.fragment;

import a.b.c.User;
import a.b.c.fragment.BaseFragment;
import a.b.c.manager.EventManager;
import a.b.c.manager.OkHttpManager;
import a.b.c.manager.UrlManager;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.elvitec.header.HeaderManager;
import com.tellatra.fitness.R;
import com.tellatra.fitness.activity.BodyFatNewActivity;
import com.tellatra.fitness.activity.ContainerActivity;
import com.tellatra.fitness.activity.OrderActivity;
import com.tellatra.fitness.app.AppContext;
import com.tellatra.fitness.app.ScanDevice;
import com.squareup.otto.Subscribe;

import org.json.JSONObject;

// 个人中心
public class TabFragment_2 extends BaseFragment implements HeaderManager.HeaderCallback,
        View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * Built once per TabFragment_2 instance. Index 0 pairs with the default radio choice, 1 with
     * profile_rb_2 and 2 with profile_rb_3. Hiding a page keeps it alive, so switching tabs does
     * not recreate it.
     */
    private Fragment[] fragments = {
            ProfileBodyTestFragment.newInstance(),
            ProfileBodyStaminaFragment.newInstance(),
            ProfileBodyPostureFragment.newInstance()
    };

    private ImageView ivIcon;
    private TextView tvNick;

    private AppContext mAppContext;
    private ProgressDialog progressDialog;

    /**
     * The arguments Bundle is empty; the fragment reads all its data from User and the server.
     */
    public static TabFragment_2 newInstance() {
        Bundle args = new Bundle();
        TabFragment_2 fragment = new TabFragment_2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration starts in onCreate and ends in onDestroy, so eventUpdate can fire at any
        // point between them.
        EventManager.get().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mAppContext = (AppContext) mActivity.getApplicationContext();

        mRootView = inflater.inflate(R.layout.fragment_tab_2, container, false);

        // Only left0, left1 and right0 pass this as the callback, so callback only ever receives
        // taps from those three. right1 gets no icon and no listener.
        new HeaderManager().init(mActivity, mRootView)
                .title("我的档案")
                .left0(R.mipmap.ic_wode_erweima_bai_62x62, "", this)
                .left1(R.mipmap.ic_wode_lanya_bai_62x62, "", this)
                .right0(R.mipmap.ic_setting_white_48x48, "", this)
                .right1(0, "", null)
                .invisible(201);

        ivIcon = (ImageView) mRootView.findViewById(R.id.profile_iv_icon);
        tvNick = (TextView) mRootView.findViewById(R.id.profile_tv_nick);

        // All three pages are added in a single transaction, and only page 0 is shown, matching
        // the default branch of onCheckedChanged. They must be added here before any radio change,
        // because the show and hide calls there work only on fragments already added.
        getChildFragmentManager().beginTransaction()
                .add(R.id.profile_fl_container, fragments[0])
                .add(R.id.profile_fl_container, fragments[1])
                .add(R.id.profile_fl_container, fragments[2])
                .show(fragments[0]).hide(fragments[1]).hide(fragments[2]).commit();

        // Shows whatever User holds locally right away; get() below refreshes the stored user from
        // the server and redraws the views with it.
        initData();

        ivIcon.setOnClickListener(this);
        ((RadioGroup) mRootView.findViewById(R.id.profile_rg)).setOnCheckedChangeListener(this);
        ((LinearLayout) mRootView.findViewById(R.id.ll_order)).setOnClickListener(this);

        get();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventManager.get().unregister(this);
    }

    /**
     * A new User is built from mActivity on every call, so it draws whatever was last saved.
     * Because get() calls parse, which saves, before calling this, the refreshed values appear.
     * The avatar falls back to ic_user_256x256.
     */
    private void initData() {
        User user = new User(mActivity);
        OkHttpManager.roundBitmap(user.avatar, ivIcon, R.mipmap.ic_user_256x256);
        Log.d(TAG, "initData: " + user.avatar);
        tvNick.setText(user.nickname);
    }

    // 设置和蓝牙连接
    @Override
    public void callback(int viewType, HeaderManager headerManager) {
        // 100 and 101 come from the left0 and left1 header buttons, 200 from right0.
        switch (viewType) {
            case 100:
                ContainerActivity.start(mActivity, ContainerActivity.FRAG_APPOINT_QR_CODE);
                break;
            case 101:
                // Each tap creates a new ScanDevice. The found device and type are ignored; any
                // successful scan just opens BodyFatNewActivity.
                ScanDevice scanDevice = new ScanDevice(mActivity, new ScanDevice.IScan() {
                    @Override
                    public void onScanOK(BluetoothDevice device, int type) {
                        BodyFatNewActivity.start(mActivity);
                    }
                });
                scanDevice.startScan();
                break;
            case 200:
                ContainerActivity.start(mActivity, ContainerActivity.FRAG_SETTING);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Taps on any other view id fall through and do nothing.
        switch (v.getId()) {
            case R.id.profile_iv_icon:
                ContainerActivity.start(mActivity, ContainerActivity.FRAG_BASE_INFO);
                break;
            case R.id.ll_order:
                OrderActivity.start(mActivity);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Exactly one page stays visible: rb_3 shows page 2, rb_2 shows page 1, and any other id
        // shows page 0.
        if (checkedId == R.id.profile_rb_3) {
            getChildFragmentManager().beginTransaction()
                    .hide(fragments[0]).hide(fragments[1]).show(fragments[2])
                    .commit();
        } else if (checkedId == R.id.profile_rb_2) {
            getChildFragmentManager().beginTransaction()
                    .hide(fragments[0]).show(fragments[1]).hide(fragments[2])
                    .commit();
        } else {
            getChildFragmentManager().beginTransaction()
                    .show(fragments[0]).hide(fragments[1]).hide(fragments[2])
                    .commit();
        }
    }

    @Subscribe
    public void eventUpdate(EventManager.Update update) {
        // Only updates addressed to this class are handled. An update from EditProfileFragment
        // redraws from the User that was just saved.
        if (update._fromClass.equals(EditProfileFragment.class)
                && update._toClass.equals(this.getClass())) {
            initData();
        }
        if (update._fromClass.equals(BodyFatNewActivity.class)
                && update._toClass.equals(this.getClass())) {
            if (update._object != null) {
                // The unboxing cast needs _object to be an Integer; any other type throws
                // ClassCastException. For example, 2 starts a new scan, while 0 or a negative
                // value redraws.
                int type = (int) update._object;
                if (type > 0){

                    ScanDevice scanDevice = new ScanDevice(mActivity, new ScanDevice.IScan() {
                        @Override
                        public void onScanOK(BluetoothDevice device, int type) {
                            BodyFatNewActivity.start(mActivity);
                        }
                    });
                    scanDevice.startScan();

                }else {
                    initData();
                }
            }else {
                initData();
            }
        }
    }

    private void get() {
        // The call is kept in mCall. On failure nothing happens, so the locally stored profile
        // stays on screen.
        mCall = UrlManager.okHttp(mActivity)
                .path("action/userjson/login.jsp")
                .action("GetUserInfo")
                .get(new OkHttpManager.Callback() {
                    @Override
                    public void success(OkHttpManager.Result result) throws Exception {
                        JSONObject object = result.jsonObject(false);
                        if (object != null) {
                            // A missing "type" counts as false, so nothing is saved or redrawn
                            // unless the server reports success.
                            if (object.optBoolean("type", false)) {
                                parse(object);
                                initData();
                            }
                        }
                    }

                    @Override
                    public void failure(OkHttpManager.Result result) {
                    }
                });
    }

    private void parse(JSONObject object) {
        User user = new User(mActivity);
        // Missing strings default to "" and a missing userid defaults to "0". A missing sex
        // becomes 1.
        user.userId = object.optString("userid", "0");
        user.username = object.optString("mem_username", "");
        user.nickname = object.optString("mem_name", "");
        user.mobile = object.optString("mem_mobile", "");
        user.avatar = object.optString("mem_headpic", "");
        user.sex = object.optInt("mem_sex", 1);
        int height = object.optInt("men_shengao");
        // Zero and a missing key look the same to optInt, so either gives the default height of
        // 160. The key is read as "men_shengao", as written.
        if (height == 0) {
            user.height = 160;
        } else {
            user.height = height;
        }
        int weight = object.optInt("men_tizhong");
        // Likewise, a weight of 0 or a missing weight becomes 50.
        if (weight == 0) {
            user.weight = 50;
        } else {
            user.weight = weight;
        }
        // Seconds are turned into milliseconds. The 1000L makes the multiplication use long
        // arithmetic, so 3,000,000 becomes 3,000,000,000 instead of overflowing int.
        user.birthday = object.optInt("mem_birth") * 1000L;
        // Persisting here is what lets later new User(mActivity) calls, including initData, see
        // the server values.
        user.save();
    }

}
