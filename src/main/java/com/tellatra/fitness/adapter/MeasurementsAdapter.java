/*
 * Shows a list of measurement values, one TextView per row filled from each map's KEY_VALUE. Rows
 * are disabled for list selection, so interaction goes through listeners on the value TextView: a
 * tap on text longer than six characters opens a dialog with the full text, and a long press
 * reports the row position to an optional OnItemLongListener.
 */
package com.tellatra.fitness.adapter;

import a.b.c.widget.WtfIosDialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tellatra.fitness.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MeasurementsAdapter extends BaseAdapter {
    public static final String KEY_VALUE = "KEY_VALUE";

    private ArrayList<HashMap<String, String>> arrayList;
    private LayoutInflater layoutInflater;
    /**
     * Kept for the dialog; it is cast to Activity there, so the adapter must be built with an
     * Activity context.
     */
    private Context mContext;

    public MeasurementsAdapter(Context context, ArrayList<HashMap<String, String>> arrayList) {
        this.arrayList = arrayList;
        layoutInflater = LayoutInflater.from(context);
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
    public boolean isEnabled(int position) {
        // Returning false for every row stops the list from treating rows as clickable items.
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.fragment_measurements_item, parent, false);
            holder = new ViewHolder();
            holder.mValue = (TextView) convertView.findViewById(R.id.tv_value);
            holder.mValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Example: "72.5" (4 characters) does nothing, while "1234567" (7 characters)
                    // opens the dialog.
                    if (holder.mValue.getText().toString().length() > 6) {
                        WtfIosDialog.newInstance((Activity) mContext)
                                .setMsg(holder.mValue.getText().toString())
                                .setOnPositiveListener("OK", null)
                                .show();
                    }
                }
            });

            // Set only when the view is first created, so it reads the position the holder shows
            // now, which each bind below updates for a recycled view.
            holder.mValue.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (mOnItemLongListener != null) {
                        mOnItemLongListener.onItemLong(holder.position);
                    }

                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Updated on every bind so the listeners attached at creation read the row currently
        // shown.
        holder.position = position;
        HashMap<String, String> map = arrayList.get(position);
        holder.mValue.setText(map.get(KEY_VALUE));
        return convertView;
    }

    /**
     * Optional; while null, long presses are ignored.
     */
    private OnItemLongListener mOnItemLongListener;

    public void setOnItemLongListener(OnItemLongListener mOnItemLongListener) {
        this.mOnItemLongListener = mOnItemLongListener;
    }

    public interface OnItemLongListener {
        void onItemLong(int position);
    }

    static class ViewHolder {
        TextView mValue;
        /**
         * Position last bound to this holder, read by the long-click listener.
         */
        int position;
    }
}
