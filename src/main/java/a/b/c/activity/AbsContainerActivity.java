package a.b.c.activity;

import android.support.v4.app.Fragment;

import a.b.c.R;

/**
 * An activity showing one fragment at a time in R.id.container of layout_container.
 */
public abstract class AbsContainerActivity extends BaseActivity {

    public abstract void reload();

    public void showContent(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment).commitAllowingStateLoss();
    }
}
