/*
 * Grid adapter with one centered text cell per row map, 100 dp tall, up to three lines, white
 * background. Cells are built once and reused, and each bind only replaces the text, choosing
 * between KEY_OPTION and KEY_ADVICE.
 */
package com.tellatra.fitness.adapter;

import a.b.c.manager.DimenManager;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tellatra.fitness.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 体态背面/侧面表格, 每格显示评估结果, 无结果时显示建议
 */
public class PostureBackAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, String>> arrayList;
    private Context mContext;

    public PostureBackAdapter(Context context, ArrayList<HashMap<String, String>> list) {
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
        // A recycled view is cast straight to TextView, so convertView has to come from this
        // adapter.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(mContext);
            textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DimenManager.dp2px(mContext, 100)));
            textView.setGravity(Gravity.CENTER);
            textView.setMaxLines(3);
            textView.setBackgroundResource(R.color.hy_white);
            // Styling is applied only when a cell is created; recycled TextViews keep it, and only
            // their text changes.
            textView.setTextColor(mContext.getResources().getColor(R.color.textPrimary));
        }
        HashMap<String, String> map = arrayList.get(position);
        String option = map.get("KEY_OPTION");
        // Example: {KEY_OPTION: "", KEY_ADVICE: "x"} shows "x". A null or empty option both fall
        // back to advice, and a null advice leaves the cell blank.
        textView.setText(TextUtils.isEmpty(option) ? map.get("KEY_ADVICE") : option);
        return textView;
    }
}
