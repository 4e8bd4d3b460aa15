/*
 * Shows the details of one training course, picked by an id string. The outer container passes its
 * own arguments to a nested ContentFragment and shows it as its content. ContentFragment builds a
 * header bar with a share button and a list whose first adapter position is a header view with the
 * course picture, coach and remark, followed by one row per action. Each refresh requests
 * getMyClassDetails with the class_id; parse fills the header views and the shared mList from
 * class_json and then notifies the adapter. Tapping an action row opens its video path in an
 * external video viewer.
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
import com.lorrorix.umengsocialize.UMSocial;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程详情
 */

public class CourseDetailsFragment extends AbsContainerFragment {

    /**
     * The id is stored under ARG_ID. The share link and the detail request both read it back from
     * the arguments that reload hands on to ContentFragment.
     */
    public static CourseDetailsFragment newInstance(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("ARG_ID", id);
        CourseDetailsFragment fragment = new CourseDetailsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.layout_container, container, false);
        reload();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void reload() {
        // The container's own argument Bundle is passed on, so ContentFragment finds ARG_ID under
        // the same key.
        showContent(ContentFragment.newInstance(getArguments()));
    }


    public static class ContentFragment extends AbsRefreshFragment {

        /**
         * mList is the list the adapter was built with, and parse clears and refills it in place.
         * Assigning a new list to this field would leave the adapter showing the old one.
         */
        private CourseDetailsAdapter mAdapter;
        private ArrayList<HashMap<String, String>> mList = new ArrayList<>();
        private ImageView ivHeader, ivImage;
        private TextView txtContent, txtName;
        /**
         * Kept as a field so parse can replace the fixed title with the course name once data
         * arrives.
         */
        private HeaderManager headerManager;

        public static ContentFragment newInstance(Bundle bundle) {
            ContentFragment fragment = new ContentFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            mRootView = inflater.inflate(R.layout.layout_header_recycler, container, false);
            headerManager = new HeaderManager()
                    .init(mActivity, mRootView);
            headerManager
                    .title("训练课程")
                    .right0(R.mipmap.ic_share_white_48x48, "", new HeaderManager.HeaderCallback() {
                        @Override
                        public void callback(int viewType, HeaderManager headerManager) {
                            ShareContent shareContent = new ShareContent();
                            shareContent.mTitle = getString(R.string.app_name);
                            shareContent.mText = "你可以把健康随身携带，来一次随身旅行，开启健身之旅。";
                            shareContent.mTargetUrl = "http://www.training-app.example:80/share/member_share/share_class.jsp?class_id=" + getArguments().getString("ARG_ID");
                            shareContent.mMedia = new UMImage(mActivity, R.mipmap.ic_launcher);
                            UMSocial.showShareBoard(mActivity, shareContent, null);
                        }
                    })
            ;
            RecyclerView recyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            mAdapter = new CourseDetailsAdapter(mActivity, mList);
            recyclerView.setAdapter(mAdapter);

            // The header is inflated against the RecyclerView without being attached, then handed
            // to the adapter as its header. So adapter position 0 is the header and action rows
            // start at position 1.
            View header = LayoutInflater.from(mActivity).inflate(R.layout.header_course_details, recyclerView, false);
            txtContent = (TextView) header.findViewById(R.id.txt_content);
            txtName = (TextView) header.findViewById(R.id.txt_name);
            ivHeader = (ImageView) header.findViewById(R.id.iv_header);
            ivImage = (ImageView) header.findViewById(R.id.iv_image);
            mAdapter.setHeaderView(header);

            // 分割线
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // The header at position 0 gets no gap, and every other row gets a 1dp top
                    // offset. At a density of 3.0 this is 3 pixels after the cast truncates.
                    if (parent.getChildAdapterPosition(view) != 0) {
                        float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
                        outRect.top = (int) margin;
                    }
                }
            });

            recyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(recyclerView) {
                @Override
                public void onItemClick(RecyclerView.ViewHolder viewHolder) {
                    // Positions are shifted by one for the header, so tapping position 3 reads
                    // mList.get(2). A tap on the header does nothing, and so does a tap on a row
                    // whose video path is empty.
                    if (viewHolder.getAdapterPosition() > 0) {
                        String videoPath = mList.get(viewHolder.getAdapterPosition() - 1).get("KEY_VIDEO_PATH");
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


        private void get() {
            // The request sends only the class id. On failure the screen switches to the reload
            // state, the refresh indicator stops, and a toast tells a missing network apart from
            // any other request failure.
            mCall = UrlManager.okHttp(mActivity)
                    .path("action/userjson/training.jsp")
                    .action("getMyClassDetails")
                    .put("class_id", getArguments().getString("ARG_ID"))
                    .get(new OkHttpManager.Callback() {
                        @Override
                        public void failure(OkHttpManager.Result result) throws Exception {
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
                            JSONObject jsonObject = result.jsonObject(false);
                            if (jsonObject != null) {
                                if (jsonObject.optBoolean("type", false)) {
                                    // A missing class_json object reaches parse as null, which
                                    // shows the reload state.
                                    parse(jsonObject.optJSONObject("class_json"));
                                } else {
                                    showReload();
                                    LogManager.tS(mActivity, jsonObject.optString("msg", ""));
                                }
                            } else {
                                showReload();
                                LogManager.tS(mActivity, R.string.http_unknown);
                            }
                        }
                    });
        }

        private void parse(JSONObject jsonObject) {
            if (jsonObject == null) {
                showReload();
                return;
            }
            mList.clear();
            // The header views and the title are filled before action_array is checked, so they
            // show even when the array is missing and the reload state follows.
            JSONArray jsonArray = jsonObject.optJSONArray("action_array");
            OkHttpManager.bitmap(jsonObject.optString("class_pic", ""), ivImage, R.mipmap.ic_default_index);
            OkHttpManager.roundBitmap(jsonObject.optString("coach_headpic", ""), ivHeader, R.mipmap.ic_user_256x256);
            txtName.setText(jsonObject.optString("coach_name", ""));
            txtContent.setText(jsonObject.optString("class_remark", ""));
            headerManager.title(jsonObject.optString("class_name", ""));
            // An empty array still notifies the adapter, leaving only the header. A missing array
            // shows the reload state instead.
            if (jsonArray != null) {
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each action becomes a map of strings, and any missing field becomes "".
                        // An action without video_path therefore stores "" and is ignored by the
                        // click listener.
                        HashMap<String, String> map = new HashMap<>();
                        map.put("KEY_CLASS_ACTION_ID", jsonArray.optJSONObject(i).optString("class_action_id", ""));
                        map.put("KEY_ACTION_NAME", jsonArray.optJSONObject(i).optString("action_name", ""));
                        map.put("KEY_VIDEO_PATH", jsonArray.optJSONObject(i).optString("video_path", ""));
                        map.put("KEY_LITTLE_URL", jsonArray.optJSONObject(i).optString("little_url", ""));
                        map.put("KEY_GROUP_VALUE", jsonArray.optJSONObject(i).optString("group_value", ""));
                        map.put("KEY_GROUP_ARRAY", jsonArray.optJSONObject(i).optString("group_array", ""));
                        map.put("KEY_UNIT_TYPE", jsonArray.optJSONObject(i).optString("unit_type", ""));
                        mList.add(map);
                    }
                }
                mAdapter.notifyDataSetChanged();
            } else {
                showReload();
            }
        }

        @Override
        public void onRefresh() {
            get();
        }
    }

}
