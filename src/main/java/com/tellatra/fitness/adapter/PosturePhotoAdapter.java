/*
 * Grid adapter that maps each string in the list to a 100 dp tall, center-cropped ImageView. A
 * non-empty string is loaded as an image URL with a gray placeholder, and an empty string clears
 * the cell.
 */
package com.tellatra.fitness.adapter;

import a.b.c.manager.DimenManager;
import a.b.c.manager.OkHttpManager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tellatra.fitness.R;

import java.util.ArrayList;

/**
 * 体态照片表格, 每格一张照片的地址, ""为无照片
 */
public class PosturePhotoAdapter extends BaseAdapter {

    private ArrayList<String> arrayList;
    private Context mContext;

    public PosturePhotoAdapter(Context context, ArrayList<String> list) {
        arrayList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public String getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast straight to ImageView; a new one is built and styled only when
        // convertView is null.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DimenManager.dp2px(mContext, 100)));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundResource(R.color.hy_white);
        }
        if (arrayList.get(position).isEmpty()) {
            // Clearing on an empty entry keeps a recycled cell from showing the previous
            // position's photo.
            imageView.setImageDrawable(null);
        } else {
            OkHttpManager.bitmap(arrayList.get(position), imageView, R.mipmap.ic_photo_gray_160x160);
        }
        return imageView;
    }
}
