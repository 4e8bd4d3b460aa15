/*
 * Lists the user's courses in a RecyclerView, one row per map, showing name, date, remark and
 * picture. KEY_FITNESS_TIME is read as seconds, converted to milliseconds and formatted by
 * DateManager with the pattern "MM-dd", and the picture comes from KEY_CLASS_PIC or falls back to
 * a gray placeholder.
 */
package com.tellatra.fitness.adapter;

import a.b.c.manager.DateManager;
import a.b.c.manager.OkHttpManager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellatra.fitness.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MineCourseAdapter extends RecyclerView.Adapter {

    /**
     * Callers must fill each row map with these exact constants as keys.
     */
    public static final String KEY_CLASS_ID = "KEY_CLASS_ID";
    public static final String KEY_FITNESS_TIME = "KEY_FITNESS_TIME";
    public static final String KEY_CLASS_NAME = "KEY_CLASS_NAME";
    public static final String KEY_CLASS_PIC= "KEY_CLASS_PIC";
    public static final String KEY_CLASS_REAMRK = "KEY_CLASS_REAMRK";

    private ArrayList<HashMap<String, String>> mList;
    private LayoutInflater mInflater;

    public MineCourseAdapter(Context context, ArrayList<HashMap<String, String>> list) {
        this.mList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.listitem_mine_course, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        HashMap<String, String> map = mList.get(position);
        viewHolder.txtTitle.setText(map.get(KEY_CLASS_NAME));
        long date = 0;
        // Example: "1500000000" seconds becomes 1500000000000 ms; parseLong returns a long, so the
        // multiplication cannot overflow an int. An empty or missing value passes 0 to
        // DateManager, and a non-numeric one makes parseLong throw.
        if(!TextUtils.isEmpty(map.get(KEY_FITNESS_TIME))){
            date = Long.parseLong(map.get(KEY_FITNESS_TIME))*1000;
        }
        viewHolder.txtTime.setText(DateManager.string(date,"MM-dd"));
        viewHolder.txtContent.setText(map.get(KEY_CLASS_REAMRK));
        // The same gray resource is passed to the loader and set directly when no URL is given.
        if (!TextUtils.isEmpty(map.get(KEY_CLASS_PIC))) {
            OkHttpManager.bitmap(map.get(KEY_CLASS_PIC), viewHolder.image,R.mipmap.ic_photo_gray_160x160);
        } else {
            viewHolder.image.setImageResource(R.mipmap.ic_photo_gray_160x160);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    static final class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtTitle;
        TextView txtTime;
        TextView txtContent;
        ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txt_title);
            txtTime = itemView.findViewById(R.id.txt_time);
            txtContent = itemView.findViewById(R.id.txt_content);
            image = itemView.findViewById(R.id.iv_image);
        }

    }
}
