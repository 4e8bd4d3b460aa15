/*
 * Shows a list of courses in a RecyclerView, one row per map in the supplied list, with only the
 * KEY_TITLE value displayed in each row. The list is held by reference, so the caller owns it and
 * must call a notify method after changing it.
 */
package com.tellatra.fitness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellatra.fitness.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AddCourseAdapter extends RecyclerView.Adapter {

    /**
     * Keys for each row map; only KEY_TITLE is read in this adapter.
     */
    public static final String KEY_ID = "KEY_ID";
    public static final String KEY_TITLE = "KEY_TITLE";
    public static final String KEY_UNIT_TYPE = "KEY_UNIT_TYPE";
    public static final String KEY_UNIT_NAME = "KEY_UNIT_NAME";

    private ArrayList<HashMap<String, String>> mList;
    private LayoutInflater layoutInflater;

    public AddCourseAdapter(Context context, ArrayList<HashMap<String, String>> list) {
        this.mList = list;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing attachToRoot false lets RecyclerView attach the row itself while the row still
        // gets layout params from the parent.
        return new ViewHolder(layoutInflater.inflate(R.layout.listitem_add_course, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        HashMap<String, String> map = mList.get(position);
        // A missing title gives null, which TextView shows as empty text.
        viewHolder.txtCourse.setText(map.get(KEY_TITLE));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtCourse;

        public ViewHolder(View itemView) {
            super(itemView);
            txtCourse = itemView.findViewById(R.id.txt_course);
        }

    }
}
