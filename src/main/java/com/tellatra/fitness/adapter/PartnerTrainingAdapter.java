/*
 * Shows partner-training posts in a RecyclerView, one PartnerTraining per row, using the
 * listitem_partner_trainin layout. IndexViewHolder looks up the row's views once, and
 * onBindViewHolderCompat then fills in the avatar, name, coach badge, remark, up to three pictures
 * and a joined label line from the item at that position. Row taps and reservation-button taps
 * both go to one OnItemClickListener, which only affects rows bound after setmOnItemClickListener
 * is called. Tapping a picture opens ImageShowerActivity with all of the post's picture URLs.
 */
package com.tellatra.fitness.adapter;

import a.b.c.manager.OkHttpManager;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tellatra.fitness.R;
import com.tellatra.fitness.activity.ImageShowerActivity;
import com.tellatra.fitness.entity.PartnerTraining;

import java.util.ArrayList;

public class PartnerTrainingAdapter extends com.github.elvitec.recycleradapter.RecyclerAdapter<PartnerTrainingAdapter.IndexViewHolder> {
	
	/**
	 * The backing list is stored by reference, not copied, so the caller's later changes show once
	 * the adapter is refreshed.
	 */
	private ArrayList<PartnerTraining> mList;
	private OnItemClickListener mOnItemClickListener;
	private LayoutInflater mInflater;
	/**
	 * Kept for the Glide loads and for starting ImageShowerActivity when a picture is tapped.
	 */
	private Context mContext; 
	public PartnerTrainingAdapter(Context context, ArrayList<PartnerTraining> list){
		mContext = context; 
		mList = list;
		mInflater = LayoutInflater.from(context);
	}
	
	public interface OnItemClickListener{
		//在item项点击事件
		public void onItemClick(View view, int position);
		//在点击预约按钮事件
		public void onReservation(int position);
		
	}

	public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}
	
	/**
	 * Attaches a row-tap handler only if a listener is already set, and reads the position with
	 * getLayoutPosition when the tap happens rather than when the row was bound.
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
		View view = mInflater.inflate(R.layout.listitem_partner_trainin, parent, false);
		return new IndexViewHolder(view);
	}

	@Override
	public void onBindViewHolderCompat(IndexViewHolder holder, final int position) {
		final PartnerTraining item = mList.get(position);
		setUpEvent(holder);
		// Keeps this holder from being reused for another row, because binding makes image views
		// visible and hides llPic without resetting them, so a reused holder could keep the
		// previous post's picture state.
		holder.setIsRecyclable(false);
		OkHttpManager.roundBitmap(item.getMem_headpic(), holder.ivAvatar, R.mipmap.user_avatar_default);
		holder.tvName.setText(item.getMem_name());
		// The state badge shows only when is_coach equals 1; any other value hides it.
		if(item.getIs_coach() == 1){
			holder.tvState.setVisibility(View.VISIBLE); 
		}else{
			holder.tvState.setVisibility(View.GONE);
		}
		// Reports the position passed to this bind call, captured in the closure, and does nothing
		// when no listener is set.
		holder.btnReservation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mOnItemClickListener != null){
					mOnItemClickListener.onReservation(position);
				}
			}
		});
		holder.tvContent.setText(item.getRemark());
		// A null or empty picture array hides the whole picture row llPic.
		if(item.getPic_array() != null){
			if(item.getPic_array().length() > 0){
				final ArrayList<String> imgArr = new ArrayList<String>();
				// Every picture goes into imgArr as a string, but only indices 0 to 2 are drawn,
				// into ivImg1 to ivImg3 with a gray error image; for example, two pictures make
				// ivImg1 and ivImg2 visible and leave ivImg3 as the layout set it.
				for (int i = 0; i < item.getPic_array().length(); i++) {
					imgArr.add( String.valueOf(item.getPic_array().opt(i)));
					switch (i) {
					case 0:
						Glide.with(mContext).load(item.getPic_array().opt(i))
							.error(R.mipmap.ic_tianjia_gray_204x204).into(holder.ivImg1);
						holder.ivImg1.setVisibility(View.VISIBLE);						
						break;
					case 1:
						Glide.with(mContext).load(item.getPic_array().opt(i))
							.error(R.mipmap.ic_tianjia_gray_204x204).into(holder.ivImg2);
						holder.ivImg2.setVisibility(View.VISIBLE);	
						break;
					case 2:
						Glide.with(mContext).load(item.getPic_array().opt(i))
							.error(R.mipmap.ic_tianjia_gray_204x204).into(holder.ivImg3);
						holder.ivImg3.setVisibility(View.VISIBLE);	
						break;
					}
				}
				// Each image opens ImageShowerActivity with the full imgArr under extra_images and
				// its own index under extra_pos, so the viewer starts at the tapped picture.
				holder.ivImg1.setOnClickListener(new View.OnClickListener() {							
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, ImageShowerActivity.class);
						intent.putExtra("extra_images", imgArr);
						intent.putExtra("extra_pos", 0);
						mContext.startActivity(intent);							
					}
				});
				holder.ivImg2.setOnClickListener(new View.OnClickListener() {							
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, ImageShowerActivity.class);
						intent.putExtra("extra_images", imgArr);
						intent.putExtra("extra_pos", 1);
						mContext.startActivity(intent);							
					}
				});
				holder.ivImg3.setOnClickListener(new View.OnClickListener() {							
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, ImageShowerActivity.class);
						intent.putExtra("extra_images", imgArr);					
						intent.putExtra("extra_pos", 2);
						mContext.startActivity(intent);							
					}
				});
			}else{
				holder.llPic.setVisibility(View.GONE);
			}
		}else{
			holder.llPic.setVisibility(View.GONE);
		}
		// Joins the labels as #label with " | " between them, so labels run and yoga give "#run |
		// #yoga"; with no labels the text is set to empty.
		String labelStr = "";
		if(item.getLabel_array() != null && item.getLabel_array().length() > 0 ){
			for (int i = 0; i < item.getLabel_array().length(); i++) {
				if(i > 0){
					labelStr += " | ";
				}
				labelStr += "#"+item.getLabel_array().opt(i);
			}
		}
		holder.tvLabel.setText(labelStr);
	}

	@Override
	public int getItemCountCompat() {
		return mList.size();
	}

	class IndexViewHolder extends RecyclerView.ViewHolder {

		private ImageView ivAvatar;
		private TextView tvName;
		private TextView tvContent;
		private TextView tvState;
		private Button btnReservation;
		private LinearLayout llPic;
		private ImageView ivImg1;
		private ImageView ivImg2;
		private ImageView ivImg3;
		private TextView tvLabel;
		
		public IndexViewHolder(View itemView) {
			super(itemView);
			ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
			tvName = (TextView) itemView.findViewById(R.id.tv_name);
			tvContent = (TextView) itemView.findViewById(R.id.tv_content);
			tvState = (TextView) itemView.findViewById(R.id.tv_state);
			btnReservation = (Button) itemView.findViewById(R.id.btn_reservation);
			llPic = (LinearLayout) itemView.findViewById(R.id.ll_pic);
			ivImg1 = (ImageView) itemView.findViewById(R.id.iv_img1);
			ivImg2 = (ImageView) itemView.findViewById(R.id.iv_img2);
			ivImg3 = (ImageView) itemView.findViewById(R.id.iv_img3);
			tvLabel = (TextView) itemView.findViewById(R.id.tv_label);
		}
	}
	
}
