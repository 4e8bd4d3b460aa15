/*
 * Lists exercise records in a RecyclerView, where each row is a HashMap read through the KEY_
 * constants declared here. Binding writes the exercise name, the time, and a value followed by a
 * unit word chosen from KEY_UNIT_TYPE. Row taps go to an OnItemClickListener that must be set
 * before rows are bound.
 */
package com.tellatra.fitness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import com.github.elvitec.recycleradapter.RecyclerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellatra.fitness.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Tab1Adapter extends RecyclerAdapter<Tab1Adapter.IndexViewHolder>{
	
	/**键值-运动名称*/
	public final static String KEY_FITNESS_NAME = "KEY_FITNESS_NAME";
	/**键值-运动时间*/
	public final static String KEY_TIME_VALUE = "KEY_TIME_VALUE";
	/**键值-运动数据*/
	public final static String KEY_DATA_VALUE = "KEY_DATA_VALUE";
	/**键值-单位类型*/
	public final static String KEY_UNIT_TYPE = "KEY_UNIT_TYPE";
	
	public final static String KEY_ID = "KEY_ID";
	
	/**
	 * Binding reads four keys from each row map: name, time, data value and unit type.
	 */
	private ArrayList<HashMap<String, String>> mList;
	private OnItemClickListener mOnItemClickListener;
	private LayoutInflater mInflater;
	
	public Tab1Adapter(Context context, ArrayList<HashMap<String, String>> list){
		mList = list;
		mInflater = LayoutInflater.from(context);
	}
	
	public interface OnItemClickListener{
		public void onItemClick(View view, int position);
	}

	public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}
	
	/**
	 * Sets the tap handler only if a listener already exists, and takes the row position from
	 * getLayoutPosition at tap time.
	 */
	private void setUpEvent(final IndexViewHolder holder){
		if(mOnItemClickListener != null){
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int position = holder.getLayoutPosition();
					mOnItemClickListener.onItemClick(holder.itemView, position);
				}
			});
		}
	}

	@Override
	public IndexViewHolder onCreateViewHolderCompat(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.listitem_tab_1, parent, false);
		return new IndexViewHolder(view);
	}

	@Override
	public void onBindViewHolderCompat(IndexViewHolder holder, int position) {
		HashMap<String, String> map = mList.get(position);
		setUpEvent(holder);
		// Stops RecyclerView from reusing this holder for other rows.
		holder.setIsRecyclable(false);
		holder.txtName.setText(map.get(KEY_FITNESS_NAME));
		holder.txtTime.setText(map.get(Tab1Adapter.KEY_TIME_VALUE));
		// Unit type 1 gives 千克 (kilograms), 2 gives 千米 (kilometres), 3 gives 分钟 (minutes) and 4
		// gives 千卡 (kilocalories); an empty string or any other number keeps the default 个
		// (count). For example, data "30" with type "3" shows "30分钟". A missing type key throws
		// NullPointerException, and a non-numeric one throws NumberFormatException.
		String dataUnit = "个";
		int unitType = 0;
		if(!map.get(KEY_UNIT_TYPE).equals("")){
			unitType = Integer.parseInt(map.get(KEY_UNIT_TYPE));
		}
		if(unitType == 1){
			dataUnit = "千克";
		}else if(unitType == 2){
			dataUnit = "千米";
		}else if(unitType == 3){
			dataUnit = "分钟";
		}else if(unitType == 4){
			dataUnit = "千卡";
		}
		holder.txtValue.setText(map.get(Tab1Adapter.KEY_DATA_VALUE)+dataUnit);
	}

	@Override
	public int getItemCountCompat() {
		return mList.size();
	}

	class IndexViewHolder extends RecyclerView.ViewHolder {
		TextView txtName;
		TextView txtTime;
		TextView txtValue;
		
		public IndexViewHolder(View itemView) {
			super(itemView);
			txtName = (TextView) itemView.findViewById(R.id.txt_name);
			txtTime = (TextView) itemView.findViewById(R.id.txt_time);
			txtValue = (TextView) itemView.findViewById(R.id.txt_value);
		}
	}
	
}
