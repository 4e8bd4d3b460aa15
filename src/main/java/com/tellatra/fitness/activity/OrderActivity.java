/*
 * Hosts two tabs, reservations and purchases, as fragments sharing one container, with a radio
 * group to switch between them and a close icon. onCreate creates and adds both fragments with the
 * purchase tab hidden, so later switches only hide one and show the other instead of recreating
 * them. Key presses go to the purchase fragment whenever it exists.
 */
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

    /**
     * Tags under which the two fragments are added to the fragment manager.
     */
    private static final String TAG_RESERVATION = "reservation";
    private static final String TAG_BUY = "buy";

    private OrderReservationFragment reservationTab;
    private OrderBuyFragment buyTab;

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

        reservationTab = OrderReservationFragment.newInstance(urlReservation);
        buyTab = OrderBuyFragment.newInstance(urlBuy);

        // Adding both up front keeps each tab's state across switches, and commitAllowingStateLoss
        // lets the commit proceed even if the activity's state has already been saved.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.student_rl_container, reservationTab, TAG_RESERVATION)
                .add(R.id.student_rl_container, buyTab, TAG_BUY)
                .hide(buyTab)
                .show(reservationTab).commitAllowingStateLoss();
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
        // rb_0 shows reservations and rb_1 shows purchases; any other id leaves the tabs as they
        // are.
        if (checkedId == R.id.rb_0) {
            getSupportFragmentManager().beginTransaction()
                    .hide(buyTab)
                    .show(reservationTab)
                    .commitAllowingStateLoss();
        } else if (checkedId == R.id.rb_1) {
            getSupportFragmentManager().beginTransaction()
                    .hide(reservationTab)
                    .show(buyTab)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // buyTab is assigned in onCreate, so from then on every key event goes to the purchase
        // fragment's onKeyDown, and its return value is what the activity reports; super is used
        // only before that assignment.
        return buyTab != null ? buyTab.onKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
    }
}
