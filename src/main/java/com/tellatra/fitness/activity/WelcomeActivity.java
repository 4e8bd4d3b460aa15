/*
 * A welcome screen that pages through three full-screen images with a circle indicator and offers
 * join and login buttons. Each button checks the stored user id: with no real id it opens
 * registration or login, otherwise it goes straight to the main screen, and in both cases this
 * activity closes. On create it also asks for camera and storage permissions on Android 6 and
 * later when the camera permission is missing. The pager adapter makes one fragment per page and
 * passes it an image resource id through an argument bundle, which WelcomeFragment reads to build
 * its ImageView.
 */
package com.tellatra.fitness.activity;

import a.b.c.User;
import a.b.c.activity.BaseActivity;
import a.b.c.fragment.BaseFragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tellatra.fitness.R;

import me.relex.circleindicator.CircleIndicator;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Bundle key shared by the adapter, which writes the image id, and WelcomeFragment, which
     * reads it.
     */
    private static final String ARG_IMAGE_RES_ID = "ARG_IMAGE_RES_ID";
    private String[] mPermission = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Request code attached to the permission request so its result can be told apart.
     */
    private static final int REQ_CODE = 12450;
    private ViewGroup viewGroup;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        viewGroup = (ViewGroup) findViewById(R.id.frame);
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager_view);
        CircleIndicator indicator = (CircleIndicator) findViewById(R.id.circle_indicator);
        findViewById(R.id.tv_join).setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        if(viewPager!=null) {
            viewPager.setAdapter(viewPagerAdapter);
            if (indicator != null) {
                indicator.setViewPager(viewPager);
            }
        }
        permissionRequest();
    }

    @Override
    public void onClick(View v) {
        User user = new User(mActivity);
        switch (v.getId()){
            case R.id.tv_login:
                // An empty id or "0" counts as not logged in.
                if(TextUtils.isEmpty(user.userId)||"0".equals(user.userId)||"".equals(user.userId)) {
                    startActivity(new Intent(mActivity, LoginActivity.class));
                }else{
                    startActivity(new Intent(mActivity, MainActivity.class));
                }
                // finish() keeps the welcome screen out of the back stack after either route.
                finish();
                break;
            case R.id.tv_join:
                if(TextUtils.isEmpty(user.userId)||"0".equals(user.userId)||"".equals(user.userId)) {
                    startActivity(new Intent(mActivity, RegisterActivity.class));
                }else{
                    startActivity(new Intent(mActivity, MainActivity.class));}
                finish();
                break;
            default:
                break;
        }
    }

    /** 检测相机权限和文件操作权限 */
    private boolean permissionRequest() {
        // Only the camera permission is checked, but all three in mPermission are requested
        // together; the result is false whenever a request was made.
        boolean granted = true;
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (mActivity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                // When the system says a rationale should be shown, the request waits until the
                // user presses OK on an indefinite Snackbar.
                Snackbar.make(viewGroup, "应用请求拍照权限", Snackbar.LENGTH_INDEFINITE).setAction(android.R.string.ok, new View.OnClickListener() {
                    @TargetApi(23)
                    @Override
                    public void onClick(View v) {
                        requestPermissions(mPermission, REQ_CODE);
                    }
                }).show();
            } else {
                requestPermissions(mPermission, REQ_CODE);
            }
            granted = false;
        }
        return granted;
    }
    /**
     * Static so the framework can recreate it on its own; it expects the image id in its
     * arguments, as set by getItem.
     */
    public static class WelcomeFragment extends BaseFragment {
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ImageView imageView = new ImageView(inflater.getContext());
            imageView.setImageResource(getArguments().getInt(ARG_IMAGE_RES_ID));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }
    }
    class ViewPagerAdapter extends FragmentPagerAdapter{

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            WelcomeFragment fragment = new WelcomeFragment();
            Bundle arg = new Bundle();
            // The image is looked up by name in mipmap, so position 1 resolves to page1; getCount
            // fixes the pages at page0 to page2.
            arg.putInt(ARG_IMAGE_RES_ID, getResources().getIdentifier("page" + (position), "mipmap", getPackageName()));
            fragment.setArguments(arg);
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
