package com.tellatra.fitness.activity;

import a.b.c.activity.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.tellatra.fitness.R;
import com.tellatra.fitness.fragment.OrderBuyFragment;
import com.tellatra.fitness.fragment.OrderReservationFragment;

public class OrderActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private static final String TAG_RESERVATION = "reservation";
    private static final String TAG_BUY = "buy";

    private OrderReservationFragment tab_0;
    private OrderBuyFragment tab_1;

    public static void start(Context context) {
        Intent starter = new Intent(context, OrderActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        findViewById(R.id.iv_close).setOnClickListener(this);
        ((RadioGroup) findViewById(R.id.radioGroup)).setOnCheckedChangeListener(this);

        String urlReservation = "http://www.shop-portal.example/user/mallReserve.html";
        String urlBuy = "http://www.shop-portal.example/user/mallOrders.html";

        tab_0 = OrderReservationFragment.newInstance(urlReservation);
        tab_1 = OrderBuyFragment.newInstance(urlBuy);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.student_rl_container, tab_0, TAG_RESERVATION)
                .add(R.id.student_rl_container, tab_1, TAG_BUY)
                .hide(tab_1)
                .show(tab_0).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                mActivity.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_0) {
            getSupportFragmentManager().beginTransaction()
                    .hide(tab_1)
                    .show(tab_0)
                    .commitAllowingStateLoss();
        } else if (checkedId == R.id.rb_1) {
            getSupportFragmentManager().beginTransaction()
                    .hide(tab_0)
                    .show(tab_1)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return tab_1 != null ? tab_1.onKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
    }
}
