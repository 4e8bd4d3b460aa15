/*
 * Hosts four tab fragments in one container and switches between them from a RadioGroup by hiding
 * three and showing one. On first creation it adds all four, tagged with their class simple names,
 * with only the first visible. After recreation it finds the restored instances by those same tags
 * instead. It also starts an update check, listens on the event bus between onCreate and
 * onDestroy, and finishes when it receives an update event from SettingFragment.
 */
package com.tellatra.fitness.activity;

import a.b.c.activity.BaseActivity;
import a.b.c.manager.EventManager;
import a.b.c.manager.UpdateManager;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.tellatra.fitness.R;
import com.tellatra.fitness.fragment.FindFragment;
import com.tellatra.fitness.fragment.SettingFragment;
import com.tellatra.fitness.fragment.TabFragment_0;
import com.tellatra.fitness.fragment.TabFragment_1;
import com.tellatra.fitness.fragment.TabFragment_2;
import com.squareup.otto.Subscribe;

/**
 * 主页面
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup radioGroup;
    private TabFragment_0 fragment_0;
    private TabFragment_1 fragment_1;
    private FindFragment findFragment;
    private TabFragment_2 fragment_2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        // If the layout has no radioGroup, tab switching is simply never wired.
        if (radioGroup != null) {
            radioGroup.setOnCheckedChangeListener(this);
        }

        if (savedInstanceState != null) {
            // recreated: the restored tabs are reused, not added again
            fragment_0 = (TabFragment_0) getSupportFragmentManager().findFragmentByTag(TabFragment_0.class.getSimpleName());
            fragment_1 = (TabFragment_1) getSupportFragmentManager().findFragmentByTag(TabFragment_1.class.getSimpleName());
            findFragment = (FindFragment) getSupportFragmentManager().findFragmentByTag(FindFragment.class.getSimpleName());
            fragment_2 = (TabFragment_2) getSupportFragmentManager().findFragmentByTag(TabFragment_2.class.getSimpleName());
        } else {
            // These fresh instances are added only when there is no saved state, so one set of
            // four tabs exists after recreation.
            fragment_0 = TabFragment_0.newInstance();
            fragment_1 = TabFragment_1.newInstance();
            findFragment = FindFragment.newInstance();
            fragment_2 = TabFragment_2.newInstance();
            // Each fragment is tagged with its simple class name, which is the tag the recreation
            // branch looks up.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment_0, fragment_0.getClass().getSimpleName())
                    .add(R.id.container, fragment_1, fragment_1.getClass().getSimpleName())
                    .add(R.id.container, findFragment, findFragment.getClass().getSimpleName())
                    .add(R.id.container, fragment_2, fragment_2.getClass().getSimpleName())
                    .hide(fragment_1)
                    .hide(findFragment)
                    .hide(fragment_2)
                    .show(fragment_0)
                    .commitAllowingStateLoss();
        }

        UpdateManager.newInstance(mActivity).mode(0).check();
        // Registered here and unregistered in onDestroy, so eventUpdate can fire only during that
        // span.
        EventManager.get().register(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each case hides the other three fragments and shows one. An id not listed changes
        // nothing.
        switch (checkedId) {
            case R.id.rb_0:
                getSupportFragmentManager().beginTransaction()
                        .hide(fragment_1)
                        .hide(findFragment)
                        .hide(fragment_2)
                        .show(fragment_0)
                        .commitAllowingStateLoss();
                break;
            case R.id.rb_1:
                getSupportFragmentManager().beginTransaction()
                        .hide(fragment_0)
                        .hide(findFragment)
                        .hide(fragment_2)
                        .show(fragment_1)
                        .commitAllowingStateLoss();
                break;
            case R.id.rb_find:
                getSupportFragmentManager().beginTransaction()
                        .hide(fragment_0)
                        .hide(fragment_1)
                        .hide(fragment_2)
                        .show(findFragment)
                        .commitAllowingStateLoss();
                break;
            case R.id.rb_2:
                getSupportFragmentManager().beginTransaction()
                        .hide(fragment_1)
                        .hide(fragment_0)
                        .hide(findFragment)
                        .show(fragment_2)
                        .commitAllowingStateLoss();

                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the whole task to the background instead of finishing this activity, and
            // returning true consumes the key.
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventManager.get().unregister(this);
    }

    @Subscribe
    public void eventUpdate(EventManager.Update event) {
        // Both checks must pass, so only an update sent from SettingFragment and addressed to this
        // class closes the main screen.
        if (SettingFragment.class.equals(event._fromClass) && event._toClass.equals(getClass())) {
            finish();
        }
    }


}
