/*
 * Fetches the member's posture records from memberFile.jsp and lays out their photos as a grid,
 * with one column per record and one row per photo position. Column headers show each record's
 * tice_time as a date, and row labels come from the titles in the records' tice_pic entries. get()
 * runs on refresh and passes a successful response to parse(). parse() rebuilds the header and
 * side label views and refills arrayList in place, which the adapter reads. onItemClick reads the
 * same arrayList and topCount to collect the tapped row's photos and open them in
 * ImageShowerActivity.
 */
package com.tellatra.fitness.fragment;

import a.b.c.fragment.AbsRefreshFragment;
import a.b.c.manager.DateManager;
import a.b.c.manager.DimenManager;
import a.b.c.manager.LogManager;
import a.b.c.manager.OkHttpManager;
import a.b.c.manager.UrlManager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellatra.fitness.R;
import com.tellatra.fitness.activity.ImageShowerActivity;
import com.tellatra.fitness.adapter.PosturePhotoAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PosturePhotoFragment extends AbsRefreshFragment implements AdapterView.OnItemClickListener {

    private LinearLayout layoutTop;
    private LinearLayout layoutSide;
    private GridView gridView;
    private PosturePhotoAdapter adapter;

    private int page = 1;
    /**
     * Flat, row-major cell list shared with the adapter: cell (row r, column c) is at index r *
     * topCount + c, and an empty string marks a cell with no photo.
     */
    private ArrayList<String> arrayList = new ArrayList<>();
    /**
     * Stays 0 until a parse has run, and onItemClick checks this before dividing by it.
     */
    private int topCount = 0;

    public PosturePhotoFragment() {
    }

    public static PosturePhotoFragment newInstance() {
        Bundle args = new Bundle();
        PosturePhotoFragment fragment = new PosturePhotoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_posture_photo, container, false);
        layoutTop = (LinearLayout) mRootView.findViewById(R.id.layout_top);
        layoutSide = (LinearLayout) mRootView.findViewById(R.id.layout_side);
        gridView = (GridView) mRootView.findViewById(R.id.gridView);

        // The adapter holds this same list instance, so parse changes it in place and then calls
        // notifyDataSetChanged instead of replacing it.
        adapter = new PosturePhotoAdapter(mActivity, arrayList);
        gridView.setAdapter(adapter);

        gridView.setFocusable(false);//取消选中条目状态
        gridView.setOnItemClickListener(this);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onRefresh() {
        // Each refresh goes back to the first page, which makes parse clear arrayList before
        // filling it again.
        page = 1;
        get();
    }

    /**
     * 获取我的体态数据列表
     */
    private void get() {
        // The pending call is kept in mCall; the query carries the page number in "pages" and 30
        // in "pn".
        mCall = UrlManager.okHttp(mActivity)
                .path("action/userjson/memberFile.jsp")
                .action("getMemberTitaiList")
                .put("pages", page)
                .put("pn", "30")
                .get(new OkHttpManager.Callback() {

                    @Override
                    public void failure(OkHttpManager.Result result) {
                        // On failure the refresh indicator stops and the reload view is shown; the
                        // toast depends on whether a network was available.
                        refreshComplete();
                        showReload();
                        if (result.hasNetwork()) {
                            LogManager.tS(mActivity, R.string.http_request_failure);
                        } else {
                            LogManager.tS(mActivity, R.string.http_not_network);
                        }
                    }

                    @Override
                    public void success(OkHttpManager.Result result) throws Exception {

                        // On success loading ends before parsing; a null JSON body leaves the
                        // screen with neither data nor the reload view.
                        refreshComplete();
                        hideLoading();

                        JSONObject object = result.jsonObject(false);
                        if (object != null) {
                            if (object.optBoolean("type", false)) {
                                parse(object);
                            } else {
                                // A response whose "type" is false or missing is treated as an
                                // error, and the server's "msg" is shown.
                                showReload();
                                LogManager.tS(mActivity, object.optString("msg"));
                            }
                        }

                    }
                });
    }

    private void parse(JSONObject object) {
        // Only page 1 clears the cells, so another page would be appended after the existing rows.
        if (page == 1) {
            arrayList.clear();
        }

        JSONArray dataArray = object.optJSONArray("dataArray");
        gridView.setNumColumns(dataArray.length());

        // topCount is the column count, the records in this page, and is later used as the row
        // width in onItemClick.
        topCount = dataArray.length();

        if (dataArray.length() > 0) {

            //时间数组
            ArrayList<Long> listTop = new ArrayList<>();
            int i;

            // A null record adds no date label, so the header can then have fewer labels than the
            // grid has columns.
            for (i = 0; i < dataArray.length(); i++) {
                JSONObject json = dataArray.optJSONObject(i);
                if (json != null) {
                    listTop.add(json.optLong("tice_time", 0));
                }
            }
            addTopView(listTop);

            // Example: entries {pic_id 2, "Front"} then {pic_id 0, "Back"} give ["", "", "Front"]
            // and then ["Back", "", "Front"]; a title already in the list is skipped even if its
            // pic_id differs.
            ArrayList<String> listSide = new ArrayList<>();
            //部位选项数组
            for (i = 0; i < dataArray.length(); i++) {
                JSONObject itemJson = dataArray.optJSONObject(i);
                if (itemJson != null && itemJson.optJSONArray("tice_pic") != null) {
                    JSONArray itemArray = itemJson.optJSONArray("tice_pic");
                    for (int j = 0; j < itemArray.length(); j++) {
                        // Titles are collected once each; the list index they are put at comes
                        // from pic_id, after blank labels for ids not seen yet, so label j heads
                        // the row of pic_id j.
                        if (!listSide.contains(itemArray.optJSONObject(j).optString("title", ""))) {
                            while (listSide.size() <= itemArray.optJSONObject(j).optInt("pic_id", 0)) {
                                listSide.add("");
                            }
                            listSide.set(itemArray.optJSONObject(j).optInt("pic_id", 0),
                                    itemArray.optJSONObject(j).optString("title", ""));
                        }
                    }
                }
            }

            // The row count is one more than the highest pic_id seen, or 0 when no record has
            // tice_pic entries.
            int sideCount = listSide.size();
            addSideView(listSide);

            //添加总数据数组
            for (int j = 0; j < sideCount; j++) {
                for (i = 0; i < dataArray.length(); i++) {
                    JSONArray picArray = dataArray.optJSONObject(i).optJSONArray("tice_pic");
                    // The list size before scanning this record tells whether any photo was added
                    // for this row.
                    int cells = arrayList.size();

                    if (picArray != null && picArray.length() > 0) {
                        for (int k = 0; k < picArray.length(); k++) {

                            if (picArray.optJSONObject(k).optInt("pic_id", 0) == j) {
                                arrayList.add(picArray.optJSONObject(k).optString("picurl", ""));
                            }
                        }
                    }
                    if (arrayList.size() == cells) {
                        // A record with no picture for this row still gets an empty placeholder so
                        // the row keeps one cell per column; empty strings mark cells with no photo.
                        arrayList.add("");
                    }
                }
            }

            ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
            // Each row is given 101dp plus 2dp overall, so 3 rows set the grid to 305dp and every
            // row shows at full height.
            layoutParams.height = (int) DimenManager.dp2px(mActivity, sideCount * 101 + 2);
            gridView.setLayoutParams(layoutParams);
            adapter.notifyDataSetChanged();
        } else {
            // With no records the empty view replaces the grid, and the header and side labels
            // from any earlier parse stay as they were.
            showEmpty(R.mipmap.ic_message_gray_160x160, "您还未有任何照片数据~");
        }
    }

    //头部信息
    private void addTopView(ArrayList<Long> list) {
        // Clears the labels from an earlier parse so a refresh does not add a second set.
        layoutTop.removeAllViewsInLayout();

        //获取屏幕尺寸
        WindowManager windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();

        for (int i = 0; i < list.size(); i++) {
            @SuppressLint("InflateParams") View view = mActivity.getLayoutInflater().inflate(R.layout.layout_top, null);
            TextView textView = (TextView) view.findViewById(R.id.textView);
            // Each label is half of the screen width minus 55dp. For example, on a 1080px screen
            // at density 3, 55dp is 165px, so each label is (1080 − 165) / 2 = 457px.
            textView.setWidth((int) (screenWidth - DimenManager.dp2px(mActivity, 55)) / 2);
            // The stored time is multiplied by 1000 before formatting, so it is read as seconds.
            textView.setText(DateManager.string(list.get(i) * 1000, "yyyy-MM-dd"));
            layoutTop.addView(view);
        }
    }

    //侧面信息
    private void addSideView(ArrayList<String> list) {
        layoutSide.removeAllViewsInLayout();
        for (int i = 0; i < list.size(); i++) {
            @SuppressLint("InflateParams") View view = mActivity.getLayoutInflater().inflate(R.layout.layout_side, null);
            TextView textView = (TextView) view.findViewById(R.id.textView);
            textView.setText(list.get(i));
            layoutSide.addView(view);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (topCount > 0) {
            //判断是否存在照片
            if (!arrayList.get(position).equals("")) {

                ArrayList<String> array = new ArrayList<>();
                // Example: with topCount 3, position 7 is row 2, which covers indices 6 to 8.
                int row = position / topCount;
                for (int i = 0; i < topCount; i++) {
                    if (!arrayList.get(topCount * row + i).equals("")) {
                        array.add(arrayList.get(topCount * row + i));
                    }
                }

                int pos = 0;//定义打开图集中的当前位置
                //因为数据过滤过，所以不能使用position作为打开图集位置，应该重新匹配
                for (int i = 0; i < array.size(); i++) {
                    if (array.get(i).equals(arrayList.get(position))) {
                        pos = i;
                    }
                }

                System.out.println("PosturePhotoFragment.onItemClick array = " + array.toString() + ",position = " + position + ",pos = " + pos + ",row = " + row);
                Intent intent = new Intent(mActivity, ImageShowerActivity.class);
                // The viewer gets only the non-empty photos of the tapped row and the index of the
                // tapped photo among them.
                intent.putExtra("extra_images", array);
                intent.putExtra("extra_pos", pos);
                startActivity(intent);
            }
        }
    }

}
