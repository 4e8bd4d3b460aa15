/*
 * Lists training courses in a RecyclerView, where each row is a HashMap read through the KEY_
 * constants. Binding fills in the title, the short description, the project count, the energy text
 * and the course picture. Row taps go to an OnItemClickListener that must be set before rows are
 * bound.
 */
package com.tellatra.fitness.adapter;

import a.b.c.manager.OkHttpManager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import com.github.elvitec.recycleradapter.RecyclerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellatra.fitness.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class TrainingAdapter extends RecyclerAdapter<TrainingAdapter.IndexViewHolder> {
	
	private ArrayList<HashMap<String, String>> mList;
	private OnItemClickListener mOnItemClickListener;
	private LayoutInflater mInflater;

	/**
	 * The list is stored by reference, and its size is the row count.
	 */
	public TrainingAdapter(Context context, ArrayList<HashMap<String, String>> list){
		mList = list;
		mInflater = LayoutInflater.from(context);
	}
	
	public final static String KEY_ID = "KEY_ID";
	public final static String KEY_CLASS_PIC = "KEY_CLASS_PIC";
	public final static String KEY_CLASS_NAME = "KEY_CLASS_NAME";
	public final static String KEY_CLASS_SHORT = "KEY_CLASS_SHORT";
	public final static String KEY_PROJECT_NUM = "KEY_PROJECT_NUM";
	public final static String KEY_KCAL = "KEY_KCAL";
	
	public interface OnItemClickListener{
		public void onItemClick(View view, int position);
	}

	public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}
	
	/**
	 * Adds the tap handler only if a listener exists at bind time, and reads the position with
	 * getLayoutPosition when the row is tapped.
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
		View view = mInflater.inflate(R.layout.listitem_training, parent, false);
		return new IndexViewHolder(view);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onBindViewHolderCompat(IndexViewHolder holder, int position) {
		HashMap<String, String> map = mList.get(position);
		setUpEvent(holder);
		holder.txtTitle.setText(map.get(KEY_CLASS_NAME));
		holder.txtContent.setText(map.get(KEY_CLASS_SHORT));
		// Appends the unit to the raw map value, so "5" gives "5项目" and a kcal of "120" gives
		// "120千卡"; a missing key prints "null" before the unit.
		holder.txtProject.setText(String.format(Locale.getDefault(), "%s项目", map.get(KEY_PROJECT_NUM)));
		holder.txtEnergy.setText(String.format(Locale.getDefault(), "%s千卡", map.get(KEY_KCAL)));
		// An empty or missing picture URL sets the default image directly, so a reused holder does
		// not keep the previous course's picture; otherwise OkHttpManager.bitmap is given the URL
		// with the same default resource.
		if(!TextUtils.isEmpty(map.get(KEY_CLASS_PIC))){
			OkHttpManager.bitmap(map.get(KEY_CLASS_PIC), holder.image, R.mipmap.ic_default_index);
		}else{
			holder.image.setImageResource(R.mipmap.ic_default_index);
		}
	}

	@Override
	public int getItemCountCompat() {
		return mList.size();
	}

	class IndexViewHolder extends RecyclerView.ViewHolder {
		TextView txtTitle;
		TextView txtContent;
		TextView txtProject;
		TextView txtEnergy;
		ImageView image;
		public IndexViewHolder(View itemView) {
			super(itemView);
			txtTitle = (TextView) itemView.findViewById(R.id.txt_title);
			txtContent = (TextView) itemView.findViewById(R.id.txt_content);
			txtProject = (TextView) itemView.findViewById(R.id.txt_project);
			txtEnergy = (TextView) itemView.findViewById(R.id.txt_energy);
			image = (ImageView) itemView.findViewById(R.id.iv_image);
		}
	}
}
