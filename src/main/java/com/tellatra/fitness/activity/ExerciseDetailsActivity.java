/*
 * Shows one training class. onCreate sets up a toolbar, a collapsing header area and a vertical
 * list whose first row is an inflated header view, then calls get() to request the class details
 * by the "ARG_ID" intent extra. On a successful reply, parse() fills the image, title,
 * introduction, calorie and count views. It also refills mList, the same list object the adapter
 * was built with, with one map per action. Tapping a row below the header opens that action's
 * video path with an ACTION_VIEW intent, so mList order must match adapter positions minus one.
 */
package com.tellatra.fitness.activity;

import a.b.c.activity.BaseActivity;
import a.b.c.manager.LogManager;
import a.b.c.manager.OkHttpManager;
import a.b.c.manager.UrlManager;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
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

public class ExerciseDetailsActivity extends BaseActivity {
    private TextView txtContent;
    private TextView txtCount, txtHeat;
    private TextView txtIntroduction;
    private TextView txtTitle;
    private CourseDetailsAdapter mAdapter;
    private ImageView ivImage;
    /**
     * Backing rows for the adapter, shared with the click listener and parse(). Each map holds one
     * action's fields under the KEY_ names written by parse(). Because the adapter was given this
     * same list, clearing and refilling it followed by notifyDataSetChanged is how new data
     * reaches the screen.
     */
    private ArrayList<HashMap<String, String>> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_details);
        new HeaderManager().initOther(mActivity);
        setupToolbar();
        setupCollapsingToolbar();

        RecyclerView mRecyclerView = findViewById(R.id.recyclerView);
        if (mRecyclerView != null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
            mAdapter = new CourseDetailsAdapter(mActivity, mList);
            mRecyclerView.setAdapter(mAdapter);
        }
        // The header is inflated with the RecyclerView as parent only for layout params and is not
        // attached (attachToRoot false). It is then handed to the adapter through setHeaderView,
        // which makes it adapter position 0.
        View header = LayoutInflater.from(mActivity).inflate(R.layout.header_test, mRecyclerView, false);
        // txt_content is looked up inside the header view and later receives class_remark. The
        // remaining views are looked up in the activity layout.
        txtContent = header.findViewById(R.id.txt_content);
        txtCount = findViewById(R.id.txt_count);
        txtHeat = findViewById(R.id.txt_heat);
        txtIntroduction = findViewById(R.id.txt_introduction);
        txtTitle = findViewById(R.id.txt_title);
        ivImage = findViewById(R.id.iv_image);
        // The calorie and count numbers get synthetic bold through the Paint flag instead of a
        // bold typeface.
        txtHeat.getPaint().setFakeBoldText(true);
        txtCount.getPaint().setFakeBoldText(true);

        mAdapter.setHeaderView(header);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every row except adapter position 0, the header, gets a 1dp gap above it.
                // applyDimension converts dp to pixels, so a density of 3.0 gives 3 pixels, and
                // the int cast truncates a fractional result such as 1.5 down to 1.
                if (parent.getChildAdapterPosition(view) != 0) {
                    outRect.top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
                }
            }
        });
        mRecyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(mRecyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                // position 0 is the header view
                if (vh.getAdapterPosition() > 0) {
                    // Adapter positions are shifted by one for the header, so tapping position 3
                    // reads mList index 2. Rows whose path is empty are ignored, and parse()
                    // stores "" when video_path is absent.
                    String path = mList.get(vh.getAdapterPosition() - 1).get("KEY_VIDEO_PATH");
                    if (!TextUtils.isEmpty(path)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(path);
                        intent.setDataAndType(uri, "video/*");
                        startActivity(intent);
                    }
                }
            }
        });
        get();
    }

    @SuppressWarnings("deprecation")
    private void setupCollapsingToolbar() {
        CoordinatorLayout mCoordinatorLayout = findViewById(R.id.coordinator);
        assert mCoordinatorLayout != null;
        mCoordinatorLayout.setStatusBarBackgroundColor(Color.TRANSPARENT);
        CollapsingToolbarLayout mCollapsingToolbarLayout = findViewById(R.id.collapsing);
        mCollapsingToolbarLayout.setTitleEnabled(false);
    }

    private void setupToolbar() {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(R.mipmap.default_back);
            setSupportActionBar(mToolbar);
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Sends a GET to training.jsp with action getFreeClassDetails and class_id taken from the
     * ARG_ID extra, keeping the call in mCall. A reply whose "type" flag is true passes class_json
     * to parse(), and a false flag reports the server's "msg". A null JSON result reports
     * http_unknown. On failure, result.hasNetwork() decides between the request-failure and
     * no-network messages.
     */
    private void get(){
        mCall = UrlManager.okHttp(mActivity).path("action/userjson/training.jsp").action("getFreeClassDetails").put("class_id", getIntent().getStringExtra("ARG_ID")).get(new OkHttpManager.Callback() {
            @Override
            public void failure(OkHttpManager.Result result) throws Exception {
                if (result.hasNetwork()){
                    LogManager.tS(mActivity, R.string.http_request_failure);
                }else{
                    LogManager.tS(mActivity, R.string.http_not_network);
                }
            }

            @Override
            public void success(OkHttpManager.Result result) throws Exception {
                JSONObject json = result.jsonObject(false);
                if (json != null){
                    if (json.optBoolean("type", false)){
                        parse(json.optJSONObject("class_json"));
                    }else{
                        LogManager.tS(mActivity, json.optString("msg", ""));
                    }
                }else{
                    LogManager.tS(mActivity, R.string.http_unknown);
                }
            }
        });
    }

    /**
     * Clears mList first so a repeated load replaces rows instead of appending to them. class_pic
     * is passed to OkHttpManager.bitmap for ivImage along with ic_default_index. Text fields
     * default to an empty string, except kcal and project_num, which default to "0".
     */
    private void parse(JSONObject json){
        mList.clear();
        JSONArray array = json.optJSONArray("action_array");
        OkHttpManager.bitmap(json.optString("class_pic",""), ivImage, R.mipmap.ic_default_index);
        txtTitle.setText(json.optString("class_name", ""));
        txtIntroduction.setText(json.optString("class_short", ""));
        txtContent.setText(json.optString("class_remark", ""));
        txtHeat.setText(json.optString("kcal", "0"));
        txtCount.setText(json.optString("project_num", "0"));
        // Each action_array element becomes one map of seven string entries, with "" for any
        // missing field. notifyDataSetChanged runs only when action_array is present, including
        // when it is present but empty.
        if (array != null){
            if (array.length() > 0){
                for (int i=0; i<array.length(); i++){
                    HashMap<String, String> map = new HashMap<>();
                    map.put("KEY_CLASS_ACTION_ID", array.optJSONObject(i).optString("class_action_id", ""));
                    map.put("KEY_ACTION_NAME", array.optJSONObject(i).optString("action_name", ""));
                    map.put("KEY_VIDEO_PATH", array.optJSONObject(i).optString("video_path", ""));
                    map.put("KEY_LITTLE_URL", array.optJSONObject(i).optString("little_url", ""));
                    map.put("KEY_GROUP_VALUE", array.optJSONObject(i).optString("group_value", ""));
                    map.put("KEY_GROUP_ARRAY", array.optJSONObject(i).optString("group_array", ""));
                    map.put("KEY_UNIT_TYPE", array.optJSONObject(i).optString("unit_type", ""));
                    mList.add(map);
                }
            }
            mAdapter.notifyDataSetChanged();
        }

    }
}
