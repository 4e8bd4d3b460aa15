/*
 * List adapter for recommended articles. Each row inflates app_listitem_article once and, on
 * reuse, rebinds the title, time and image from KEY_TITLE, KEY_TIME and KEY_PIC, with
 * ic_default_index as the image placeholder.
 */
package com.tellatra.fitness.adapter;

import a.b.c.manager.OkHttpManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellatra.fitness.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 推荐阅读
 */
public class ReadAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, String>> arrayList;
    private LayoutInflater layoutInflater;

    public ReadAdapter(Context context, ArrayList<HashMap<String, String>> list) {
        arrayList = list;
        layoutInflater = LayoutInflater.from(context);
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
        if (convertView == null) {
            // Inflated against the parent for its layout params but not attached; reused rows skip
            // inflation.
            convertView = layoutInflater.inflate(R.layout.app_listitem_article, parent, false);
        }
        // No view holder is cached, so the three findViewById lookups run on every bind.
        HashMap<String, String> map = arrayList.get(position);
        ((TextView) convertView.findViewById(R.id.txt_title)).setText(map.get("KEY_TITLE"));
        ((TextView) convertView.findViewById(R.id.txt_time)).setText(map.get("KEY_TIME"));
        OkHttpManager.bitmap(map.get("KEY_PIC"), (ImageView) convertView.findViewById(R.id.iv_image), R.mipmap.ic_default_index);
        return convertView;
    }
}
