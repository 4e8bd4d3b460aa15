/*
 * Backs a list of selectable labels: each row shows a Label's name and a checkbox mirroring its
 * check flag. Tapping a row flips both the checkbox and the Label's flag in mList, then hands the
 * listener the names of all checked labels, so the Label objects themselves carry the selection
 * state.
 */
package com.tellatra.fitness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellatra.fitness.R;
import com.tellatra.fitness.entity.Label;

import java.util.ArrayList;

public class LabelAdapter extends BaseAdapter {
    private ArrayList<Label> mList;
    private LayoutInflater mInflater;
    /**
     * Called on every tap with no null check, so it must be set before any row can be clicked.
     */
    private OnItemCheckListener onItemCheckListener;

    public LabelAdapter(Context context, ArrayList<Label> mList) {
        this.mList = mList;
        mInflater = LayoutInflater.from(context);
    }

    public void setOnItemCheckListener(OnItemCheckListener onItemCheckListener) {
        this.onItemCheckListener = onItemCheckListener;

    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Label item = mList.get(position);
        IndexViewHolder holder;
        if (convertView == null) {
            holder = new IndexViewHolder();
            // Inflated with no parent, so the root's layout parameters from the XML are not
            // applied.
            convertView = mInflater.inflate(R.layout.listitem_label, null);
            holder.llCheck = (LinearLayout) convertView.findViewById(R.id.ll_check);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb);

            convertView.setTag(holder);
        } else {
            holder = (IndexViewHolder) convertView.getTag();
        }

        holder.tvName.setText(item.getLabel());
        // The checked state is reset from the Label on each call, so a recycled row never shows
        // another label's state.
        holder.checkBox.setChecked(item.isCheck());

        final IndexViewHolder finalHolder = holder;
        // A new listener replaces the previous one on every getView, so a recycled row acts on the
        // position it now shows.
        holder.llCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (finalHolder.checkBox.isChecked()) {
                    finalHolder.checkBox.setChecked(false);
                    mList.get(position).setCheck(false);
                } else {
                    finalHolder.checkBox.setChecked(true);
                    mList.get(position).setCheck(true);
                }
                onItemCheckListener.onItemCheck(getCheckArray());
            }
        });

        return convertView;
    }

    /**
     * Collects the names of checked labels in list order; it returns an empty list when none is
     * checked and keeps duplicate names.
     */
    private ArrayList<String> getCheckArray(){
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            if(mList.get(i).isCheck()){
                list.add(mList.get(i).getLabel());
            }
        }
        return list;
    }

    class IndexViewHolder {
         LinearLayout llCheck;
         TextView tvName;
         CheckBox checkBox;
    }

    public interface OnItemCheckListener{
        void onItemCheck(ArrayList<String> array);
    }

}
