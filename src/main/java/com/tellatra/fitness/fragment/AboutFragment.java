/*
 * About screen showing the app's version and a link to the bundled terms page. The header title
 * and version text are set while the view is inflated. A tap on the terms row opens WebpageView on
 * a local asset page.
 */
package com.tellatra.fitness.fragment;

import a.b.c.fragment.BaseFragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.elvitec.header.HeaderManager;
import com.tellatra.fitness.BuildConfig;
import com.tellatra.fitness.R;
import com.tellatra.fitness.activity.WebpageView;

public class AboutFragment extends BaseFragment implements View.OnClickListener {

    public static AboutFragment newInstance() {
        Bundle args = new Bundle();

        AboutFragment fragment = new AboutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // mRootView is assigned before the super call, and the view this method returns comes from
        // that call.
        mRootView = inflater.inflate(R.layout.fragment_about, container, false);

        new HeaderManager().init(mActivity, mRootView)
                .title("关于");

        TextView mVersion = (TextView) mRootView.findViewById(R.id.tv_version);
        mVersion.setText("版本：  " + getVersionName());
        mRootView.findViewById(R.id.tv_service).setOnClickListener(this);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Adds the prefix "t" in debug builds and "v" otherwise, so versionName "1.2" gives "t1.2" in
     * a debug build and "v1.2" in a release build. A null PackageInfo leaves only the prefix.
     */
    public String getVersionName() {
        try {
            PackageInfo info = mActivity.getPackageManager()
                    .getPackageInfo(mActivity.getPackageName(), 0);

            return (BuildConfig.DEBUG ? "t" : "v") + (info == null ? "" : info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void onClick(View v) {
        // Only the terms row is registered with this listener, so every other id falls through.
        switch (v.getId()) {
            case R.id.tv_service: {
                Intent intent = new Intent(mActivity, WebpageView.class);
                intent.putExtra("EXTRA_TITLE", "服务条款");
                // The terms page is read from the app's assets folder, so showing it needs no
                // network request.
                intent.putExtra("EXTRA_URL", "file:///android_asset/service.html");
                // NEW_TASK lets the intent start from the fragment's context without depending on
                // the caller's task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            }
        }
    }
}
