/*
 * Full-screen pager over the image URLs passed in EXTRA_IMAGES, opening at EXTRA_POS. Each page is
 * a new ImageView loaded through OkHttpManager.bitmap and removed from the container when the
 * pager destroys it. A missing list is replaced by an empty one, which gives a pager with no
 * pages.
 */
package com.tellatra.fitness.activity;

import a.b.c.activity.BaseActivity;
import a.b.c.manager.OkHttpManager;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tellatra.fitness.R;

import java.util.ArrayList;

/**
 * 全屏查看图片, 从 extra_pos 开始左右翻页, 点击关闭
 */
public class ImageShowerActivity extends BaseActivity {
    public static final String EXTRA_IMAGES = "extra_images";
    public static final String EXTRA_POS = "extra_pos";

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> extra = (ArrayList<String>) getIntent().getSerializableExtra(EXTRA_IMAGES);
        final ArrayList<String> images = extra == null ? new ArrayList<String>() : extra;
        ViewPager pager = new ViewPager(mActivity);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are keyed by the ImageView that instantiateItem returns, so a view matches
                // only itself.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(mActivity);
                OkHttpManager.bitmap(images.get(position), imageView, R.mipmap.ic_photo_gray_160x160);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any page tap closes the viewer.
                        finish();
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // extra_pos 可能超出图片数量
        pager.setCurrentItem(Math.max(0, Math.min(getIntent().getIntExtra(EXTRA_POS, 0), images.size() - 1)));
        // The pager becomes the whole content after its adapter and start page are set. For
        // example, EXTRA_POS 5 with 3 images opens page 2, and with no images the clamp gives 0.
        setContentView(pager);
    }
}
