/*
 * Grid adapter that shows one 100 dp tall, center-cropped ImageView for each row map. A cell whose
 * KEY_VEDIO_URL is empty is cleared; otherwise the picture at KEY_PIC_URL is loaded with a gray
 * placeholder. A recycled view is cast straight to ImageView, so convertView has to come from this
 * adapter.
 */
package com.tellatra.fitness.adapter;

import a.b.c.manager.DimenManager;
import a.b.c.manager.OkHttpManager;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tellatra.fitness.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 体态动作视频表格, 每格显示视频缩略图, 无视频为空格
 */
public class PostureActionAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, String>> arrayList;
    private Context mContext;

    public PostureActionAdapter(Context context, ArrayList<HashMap<String, String>> list) {
        arrayList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled cell when there is one, and builds and styles a new ImageView only
        // when convertView is null.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DimenManager.dp2px(mContext, 100)));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundResource(R.color.hy_white);
        }
        HashMap<String, String> map = arrayList.get(position);
        if (TextUtils.isEmpty(map.get("KEY_VEDIO_URL"))) {
            // The drawable is cleared because a recycled cell may still show the picture from its
            // previous position.
            imageView.setImageDrawable(null);
        } else {
            // The video URL only decides whether the cell is filled; the image actually loaded is
            // the one at KEY_PIC_URL.
            OkHttpManager.bitmap(map.get("KEY_PIC_URL"), imageView, R.mipmap.ic_photo_gray_160x160);
        }
        return imageView;
    }
}
