/*
 * Shows the signed-in user's avatar and nickname from the stored User and routes three menu rows
 * to the profile editor or to two web pages. onCreate wires the views, registers on the event bus
 * and calls initData once. eventUpdate calls initData again when an update sent from
 * EditProfileFragment to this class arrives, so the header refreshes after an edit without
 * reopening the screen. The bus registration made in onCreate is undone in onDestroy.
 */
package com.tellatra.fitness.activity;

import a.b.c.User;
import a.b.c.activity.BaseActivity;
import a.b.c.manager.EventManager;
import a.b.c.manager.OkHttpManager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.elvitec.header.HeaderManager;
import com.tellatra.fitness.R;
import com.tellatra.fitness.fragment.EditProfileFragment;
import com.squareup.otto.Subscribe;

// 个人中心
public class MineActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivIcon;
    private TextView tvNick;

    /**
     * No extras are needed, because every value shown comes from the stored User.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, MineActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        // Must stay paired with the unregister in onDestroy, or the Otto bus keeps delivering to,
        // and holding, a destroyed activity.
        EventManager.get().register(this);

        new HeaderManager().init(mActivity);
        ivIcon = ((ImageView) findViewById(R.id.profile_iv_icon));
        tvNick = ((TextView) findViewById(R.id.profile_tv_nick));
        findViewById(R.id.ll_edit).setOnClickListener(this);
        findViewById(R.id.ll_reservation).setOnClickListener(this);
        findViewById(R.id.ll_buy).setOnClickListener(this);

        // Runs only after ivIcon and tvNick are found, since initData writes into both.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.get().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_edit:
                ContainerActivity.start(mActivity, ContainerActivity.FRAG_BASE_INFO);
                break;
            case R.id.ll_reservation:
                String urlReservation = "http://www.shop-portal.example/user/mallReserve.html";
                WebpageView.start(mActivity, urlReservation, "");
                break;
            case R.id.ll_buy:
                String urlBuy = "http://www.shop-portal.example/user/mallOrders.html";
                WebpageView.start(mActivity, urlBuy, "");
                break;
            default:
                break;
        }
    }

    private void initData() {
        // A fresh User is built on each call, so a refresh after an edit picks up the newly stored
        // avatar and nickname.
        User user = new User(mActivity);
        OkHttpManager.roundBitmap(user.avatar,ivIcon,R.mipmap.ic_user_256x256);   //默认头像
        Log.d(TAG, "initData: "+user.avatar);
        tvNick.setText(user.nickname);
    }

    @Subscribe
    public void eventUpdate(EventManager.Update update) {
        // Both classes must match, so an Update from another sender, or one meant for another
        // screen, is ignored.
        if (update._fromClass.equals(EditProfileFragment.class)
                && update._toClass.equals(getClass())) {
            initData();
        }
    }
}
