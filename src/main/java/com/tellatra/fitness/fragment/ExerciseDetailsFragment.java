/*
 * Shows the detail page of one training class. The outer fragment wraps a ContentFragment in its
 * container and passes its own arguments down, so the class id stored under "ARG_ID" reaches the
 * request. ContentFragment builds a list with a header view and loads the class from the server
 * when a refresh runs. It then fills the header text, adds one row per action, and opens a row's
 * video in an external player when the row is tapped. The row list is shared between the fragment
 * and its adapter, so parse changes it in place and then notifies the adapter.
 */
package com.tellatra.fitness.fragment;

import a.b.c.fragment.AbsContainerFragment;
import a.b.c.fragment.AbsRefreshFragment;
import a.b.c.manager.LogManager;
import a.b.c.manager.OkHttpManager;
import a.b.c.manager.UrlManager;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.elvitec.header.HeaderManager;
import com.github.elvitec.recycleritemclick.OnRecyclerItemClickListener;
import com.tellatra.fitness.R;
import com.tellatra.fitness.adapter.CourseDetailsAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 锻炼详情
 */
public class ExerciseDetailsFragment extends AbsContainerFragment {

	/**
	 * The id is stored under "ARG_ID", and ContentFragment.get reads that same key from the Bundle
	 * that reload hands on.
	 */
	public static ExerciseDetailsFragment newInstance(String id) {
		Bundle args = new Bundle();
		args.putString("ARG_ID", id);
		ExerciseDetailsFragment fragment = new ExerciseDetailsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mRootView is set before reload so the container layout exists when the content fragment
		// is shown.
		mRootView = inflater.inflate(R.layout.layout_container, container, false);
		reload();

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void reload() {
		// Hands the same argument Bundle to a new ContentFragment each time it runs.
		showContent(ContentFragment.newInstance(getArguments()));
	}

	/**
	 * Requests the class details and shows them as a header followed by a list of actions.
	 */
	public static class ContentFragment extends AbsRefreshFragment {
		/**
		 * Keys of the per-action maps built in parse; each JSON field of an action is copied under
		 * one of these.
		 */
		private static final String KEY_CLASS_ACTION_ID = "KEY_CLASS_ACTION_ID";
		private static final String KEY_ACTION_NAME = "KEY_ACTION_NAME";
		private static final String KEY_VIDEO_PATH = "KEY_VIDEO_PATH";
		private static final String KEY_LITTLE_URL = "KEY_LITTLE_URL";
		private static final String KEY_GROUP_VALUE = "KEY_GROUP_VALUE";
		private static final String KEY_GROUP_ARRAY = "KEY_GROUP_ARRAY";
		private static final String KEY_UNIT_TYPE = "KEY_UNIT_TYPE";

		/**
		 * The adapter is given this same list, so rows change only by editing it in place and then
		 * calling notifyDataSetChanged.
		 */
		private ArrayList<HashMap<String, String>> mList = new ArrayList<>();
		private CourseDetailsAdapter mAdapter;

		private ImageView ivImage;
		private TextView txtTitle, txtIntroduction, txtContent, txtHeat, txtCount;

		public static ContentFragment newInstance(Bundle args) {
			ContentFragment fragment = new ContentFragment();
			fragment.setArguments(args);
			return fragment;
		}

		@Nullable
		@Override
		public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
			mRootView = inflater.inflate(R.layout.layout_header_recycler, container, false);

			new HeaderManager()
					.init(mActivity, mRootView)
					.title("锻炼详情");

			RecyclerView recyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
			recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
			mAdapter = new CourseDetailsAdapter(mActivity, mList);
			recyclerView.setAdapter(mAdapter);

			// The header is inflated against the RecyclerView without being attached, and the
			// adapter puts it at position 0; the decoration and click code below rely on that
			// position.
			View header = LayoutInflater.from(mActivity).inflate(R.layout.header_exercise_details, recyclerView, false);
			txtContent = (TextView) header.findViewById(R.id.txt_content);
			txtCount = (TextView) header.findViewById(R.id.txt_count);
			txtHeat = (TextView) header.findViewById(R.id.txt_heat);
			txtIntroduction = (TextView) header.findViewById(R.id.txt_introduction);
			txtTitle = (TextView) header.findViewById(R.id.txt_title);
			ivImage = (ImageView) header.findViewById(R.id.iv_image);

			txtHeat.getPaint().setFakeBoldText(true);
			txtCount.getPaint().setFakeBoldText(true);

			mAdapter.setHeaderView(header);

			recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
				@Override
				public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
					// Adds a 1dp top gap above every item except the header at position 0; on a
					// screen with density 3 the gap is 3 pixels.
					if (parent.getChildAdapterPosition(view) != 0) {
						outRect.top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
					}
				}
			});

			recyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(recyclerView) {
				@Override
				public void onItemClick(RecyclerView.ViewHolder viewHolder) {
					// Position 0 is the header, so a row at adapter position n maps to mList index
					// n - 1; tapping position 3 opens the video of mList.get(2). Rows with an
					// empty video path do nothing.
					if (viewHolder.getAdapterPosition() > 0) {
						String videoPath = mList.get(viewHolder.getAdapterPosition() - 1).get(KEY_VIDEO_PATH);

						if (!TextUtils.isEmpty(videoPath)) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							Uri uri = Uri.parse(videoPath);
							intent.setDataAndType(uri, "video/*");
							startActivity(intent);
						}
					}
				}
			});

			return super.onCreateView(inflater, container, savedInstanceState);
		}

		/**
		 * Each refresh requests the whole class again, and parse replaces the rows rather than
		 * appending to them.
		 */
		@Override
		public void onRefresh() {
			get();
		}

		private void get() {
			mCall = UrlManager.okHttp(mActivity)
					.path("action/userjson/training.jsp")
					.action("getFreeClassDetails")
					.put("class_id", getArguments().getString("ARG_ID"))
					.get(new OkHttpManager.Callback() {
						@Override
						public void failure(OkHttpManager.Result result) throws Exception {
							// On failure the reload view is shown and the refresh indicator is
							// stopped; the toast says whether the network was absent or the
							// request failed.
							showReload();
							refreshComplete();

							if (result.hasNetwork()) {
								LogManager.tS(mActivity, R.string.http_request_failure);
							} else {
								LogManager.tS(mActivity, R.string.http_not_network);
							}
						}

						@Override
						public void success(OkHttpManager.Result result) throws Exception {
							hideLoading();
							refreshComplete();

							// A null body and a body whose "type" is false both end in the reload
							// view; only "type" true passes "class_json" on to parse.
							JSONObject object = result.jsonObject(false);
							if (object != null) {
								if (object.optBoolean("type", false)) {
									parse(object.optJSONObject("class_json"));
								} else {
									showReload();
									LogManager.tS(mActivity, object.optString("msg", ""));
								}
							} else {
								showReload();
								LogManager.tS(mActivity, R.string.http_unknown);
							}
						}
					});
		}

		private void parse(JSONObject object) {
			// A missing "class_json" object shows the reload view and leaves the existing rows and
			// header unchanged.
			if (object == null) {
				showReload();
				return;
			}
			mList.clear();
			JSONArray array = object.optJSONArray("action_array");
			// Header fields are filled before the action array is checked, so they update even
			// when the array is missing; heat and count fall back to "0".
			OkHttpManager.bitmap(object.optString("class_pic", ""), ivImage, R.mipmap.ic_default_index);
			txtTitle.setText(object.optString("class_name", ""));
			txtIntroduction.setText(object.optString("class_short", ""));
			txtContent.setText(object.optString("class_remark", ""));
			txtHeat.setText(object.optString("kcal", "0"));
			txtCount.setText(object.optString("project_num", "0"));
			// An empty "action_array" leaves the cleared list and notifies the adapter, so only
			// the header shows; a missing one shows the reload view.
			if (array != null) {
				if (array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						HashMap<String, String> map = new HashMap<>();
						map.put(KEY_CLASS_ACTION_ID, array.optJSONObject(i).optString("class_action_id", "")); // id
						map.put(KEY_ACTION_NAME, array.optJSONObject(i).optString("action_name", "")); // 标题
						map.put(KEY_VIDEO_PATH, array.optJSONObject(i).optString("video_path", "")); // 视频路径
						map.put(KEY_LITTLE_URL, array.optJSONObject(i).optString("little_url", "")); // 视频缩略图
						map.put(KEY_GROUP_VALUE, array.optJSONObject(i).optString("group_value", "")); // 次数
						map.put(KEY_GROUP_ARRAY, array.optJSONObject(i).optString("group_array", "")); // 组数
						map.put(KEY_UNIT_TYPE, array.optJSONObject(i).optString("unit_type", "")); // 次/秒
						mList.add(map);
					}
				}
				mAdapter.notifyDataSetChanged();
			} else {
				showReload();
			}
		}
	}
}
