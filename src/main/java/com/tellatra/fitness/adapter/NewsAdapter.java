/*
 * Shows a list of messages in a ListView, one row per map with title, time and content. KEY_LOOK
 * decides a dot marker: value 0 shows it and any other number hides it. Rows are recycled through
 * a ViewHolder kept in the view's tag.
 */
package com.tellatra.fitness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tellatra.fitness.R;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsAdapter extends BaseAdapter {

    public static final String KEY_ID = "KEY_ID";
    public static final String KEY_TITLE = "KEY_TITLE";
    public static final String KEY_CONTENT = "KEY_CONTENT";
    public static final String KEY_TIME = "KEY_TIME";
    public static final String KEY_LOOK = "KEY_LOOK";
    public static final String KEY_PIC = "KEY_PIC";
    /**
     * Only the title, time, content and look keys are read in this adapter.
     */
    public static final String KEY_TYPE = "KEY_TYPE";

    private ArrayList<HashMap<String, String>> arrayList;
    private LayoutInflater layoutInflater;

    public NewsAdapter(Context context, ArrayList<HashMap<String, String>> list) {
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.listitem_msg, parent, false);
            holder = new ViewHolder();

            holder.mTitle = convertView.findViewById(R.id.txt_title);
            holder.mTime = convertView.findViewById(R.id.txt_time);
            holder.mContent = convertView.findViewById(R.id.txt_content);
            holder.mDot = convertView.findViewById(R.id.txt_dot);
            // The tag keeps the holder so recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HashMap<String, String> map = arrayList.get(position);
        holder.mTitle.setText(map.get(KEY_TITLE));
        holder.mTime.setText(map.get(KEY_TIME));
        holder.mContent.setText(map.get(KEY_CONTENT));

        // KEY_LOOK must hold an integer string; null or non-numeric text makes parseInt throw.
        // Both branches set visibility, so a recycled row never keeps the previous message's dot.
        int isLook = Integer.parseInt(map.get(KEY_LOOK));
        if (isLook == 0) {
            holder.mDot.setVisibility(View.VISIBLE);
        } else {
            holder.mDot.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView mTitle;
        TextView mTime;
        TextView mContent;
        TextView mDot;
    }
}
