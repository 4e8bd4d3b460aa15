/*
 * Shows a member's action videos as a table: one column per record from the getMemberTitaiList
 * request, one row per video id, with record dates across the top and video titles down the side.
 * get fetches the data and parse turns the reply into the top and side label strips. parse also
 * fills the cell list that the adapter draws and sizes the grid to fit every row. Cells are stored
 * row by row, so a cell's position is row × columns + column. Tapping a cell hands its video URL
 * to another app.
 */
package com.tellatra.fitness.fragment;

import a.b.c.fragment.AbsRefreshFragment;
import a.b.c.manager.DateManager;
import a.b.c.manager.DimenManager;
import a.b.c.manager.LogManager;
import a.b.c.manager.OkHttpManager;
import a.b.c.manager.UrlManager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellatra.fitness.R;
import com.tellatra.fitness.adapter.PostureActionAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostureActionFragment extends AbsRefreshFragment implements AdapterView.OnItemClickListener {

    private GridView gridView;
    private LinearLayout layoutTop;
    private LinearLayout layoutSide;

    private PostureActionAdapter adapter;
    /**
     * Page number sent as pages. Only page 1 clears the cell list in parse, and onRefresh resets
     * it to 1.
     */
    private int page = 1;

    /**
     * Cell data in grid order. A map holds KEY_PIC_URL and KEY_VEDIO_URL, or no keys at all when a
     * record has videos but none for that row.
     */
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();

    /**
     * topCount comes from the reply's counts field. sideCount is the row count set in parse and
     * used by the cell loop and the grid height.
     */
    private int topCount = 0;
    private int sideCount = 0;

    /**
     * Creates the fragment with an empty argument bundle, which nothing in this class reads.
     */
    public static PostureActionFragment newInstance() {
        Bundle args = new Bundle();
        PostureActionFragment fragment = new PostureActionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_posture_photo, container, false);

        layoutTop = (LinearLayout) mRootView.findViewById(R.id.layout_top);
        layoutSide = (LinearLayout) mRootView.findViewById(R.id.layout_side);
        gridView = (GridView) mRootView.findViewById(R.id.gridView);
        // The adapter is built on arrayList itself, so parse only has to change that list and call
        // notifyDataSetChanged.
        adapter = new PostureActionAdapter(mActivity, arrayList);
        gridView.setAdapter(adapter);
        gridView.setFocusable(false);
        gridView.setOnItemClickListener(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onRefresh() {
        // Going back to the first page makes parse replace the cells instead of appending to them.
        page = 1;
        get();
    }

    private void get() {
        // The pending call is kept in mCall, and 30 entries per page are asked for.
        mCall = UrlManager
                .okHttp(mActivity)
                .path("action/userjson/memberFile.jsp")
                .action("getMemberTitaiList")
                .put("pages", page)
                .put("pn", "30")
                .get(new OkHttpManager.Callback() {
                    @Override
                    public void failure(OkHttpManager.Result result) {
                        // On failure the refresh indicator stops and the reload view shows. The
                        // toast says whether the network was missing or the request failed.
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
                        // A reply whose type field is true is parsed. A false type shows the
                        // reload view and the server's msg. When jsonObject yields null, nothing
                        // happens beyond ending the loading state.
                        refreshComplete();
                        hideLoading();

                        JSONObject object = result.jsonObject(false);
                        if (null != object) {
                            if (object.optBoolean("type", false)) {
                                parse(object);
                            } else {
                                showReload();
                                LogManager.tS(mActivity, object.optString("msg"));
                            }
                        }
                    }
                });
    }

    private void parse(JSONObject object) {
        // Only the first page starts from an empty list; any other page would append its cells.
        if (page == 1) {
            arrayList.clear();
        }

        JSONArray dataArray = object.optJSONArray("dataArray");
        // One grid column per record, so a reply with 3 records gives 3 columns.
        gridView.setNumColumns(dataArray.length());
        topCount = object.optInt("counts", 0);
        if (dataArray.length() > 0) {
            //top add
            ArrayList<Long> listTop = new ArrayList<>();
            // Top strip: each record's tice_time, in column order. Entries that are not objects
            // are skipped.
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject json = dataArray.optJSONObject(i);
                if (null != json) {
                    listTop.add(json.optLong("tice_time", 0));
                }
            }
            addTopView(listTop);

            //side add
            ArrayList<String> listSide = new ArrayList<>();

            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject itemJson = dataArray.optJSONObject(i);
                if (null != itemJson && null != itemJson.optJSONArray("tice_tv")) {
                    JSONArray itemArray = itemJson.optJSONArray("tice_tv");
                    for (int j = 0; j < itemArray.length(); j++) {
                        // A title already placed is not placed again.
                        if(!listSide.contains(itemArray.optJSONObject(j).optString("title", ""))){
                            // Each title is put at position tv_id, after blank labels for ids not
                            // seen yet, so the side labels follow tv_id order rather than the order
                            // they arrive in, and label j heads the row of tv_id j.
                            while (listSide.size() <= itemArray.optJSONObject(j).optInt("tv_id", 0)) {
                                listSide.add("");
                            }
                            listSide.set(itemArray.optJSONObject(j).optInt("tv_id", 0), itemArray.optJSONObject(j).optString("title", ""));
                        }
                    }
                }
            }
            // The row count is one past the highest tv_id placed. For example, ids 0 and 3 give 4
            // rows, two of them with blank labels.
            sideCount = listSide.size();
            addSideView(listSide);


            // Cells are added row by row: for row j, each record in column order adds one map
            // taken from its video whose tv_id is j. With 2 records and 3 rows that makes 6 cells,
            // and position 4 is row 2, column 0. If a record has several videos with the same
            // tv_id, the last one wins.
            for (int j = 0; j < sideCount; j++) {
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONArray videoArray = dataArray.optJSONObject(i).optJSONArray("tice_tv");

                    HashMap<String, String> map = new HashMap<>();
                    if (null != videoArray && videoArray.length() > 0) {
                        for (int k = 0; k < videoArray.length(); k++) {
                            if(videoArray.optJSONObject(k).optInt("tv_id", 0) == j){
                                map.put("KEY_PIC_URL", videoArray.optJSONObject(k).optString("little_url", ""));
                                map.put("KEY_VEDIO_URL", videoArray.optJSONObject(k).optString("tvurl", ""));
                            }
                        }
                    } else {
                        // A record with no tice_tv gets blank URLs in every row.
                        map.put("KEY_PIC_URL", "");
                        map.put("KEY_VEDIO_URL", "");
                    }

                    arrayList.add(map);
                }
            }

            // The grid is made tall enough for all rows at 101dp each plus 2dp, so 3 rows give
            // 305dp.
            ViewGroup.LayoutParams lp = gridView.getLayoutParams();
            lp.height = (int) DimenManager.dp2px(mActivity, 2 + sideCount * 101);
            gridView.setLayoutParams(lp);

            adapter.notifyDataSetChanged();
        } else {
            // An empty dataArray shows the empty view with a no-video message instead.
            showEmpty(R.mipmap.ic_message_gray_160x160, "您还未有任何动作视频数据~");
        }
    }

    /**
     * Rebuilds the top strip with one date label per record. Each label is half of what is left of
     * the screen width after 55dp: on a 1080 px screen where 55dp is 165 px, that is (1080 − 165)
     * / 2 = 457 px.
     */
    private void addTopView(ArrayList<Long> list) {
        layoutTop.removeAllViewsInLayout();
        WindowManager windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();
        for (int i = 0; i < list.size(); i++) {
            View view = mActivity.getLayoutInflater().inflate(R.layout.layout_top, null);
            TextView textView = (TextView) view.findViewById(R.id.textView);
            textView.setWidth((int) (width - DimenManager.dp2px(mActivity, 55)) / 2);
            // tice_time is in seconds, so it is scaled to milliseconds before it is formatted as
            // yyyy-MM-dd.
            textView.setText(DateManager.string(list.get(i) * 1000, "yyyy-MM-dd"));
            layoutTop.addView(view);
        }
    }

    /**
     * Rebuilds the side strip with one label per row in row order, so label i lines up with grid
     * row i.
     */
    private void addSideView(ArrayList<String> list) {
        layoutSide.removeAllViewsInLayout();
        for (int i = 0; i < list.size(); i++) {
            View view = mActivity.getLayoutInflater().inflate(R.layout.layout_side, null);
            TextView textView = (TextView) view.findViewById(R.id.textView);
            textView.setText(list.get(i));
            layoutSide.addView(view);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Cells without a video URL do nothing when tapped. Any other cell opens the URL with any
        // app that can play video, or says that there is none.
        if (!TextUtils.isEmpty(arrayList.get(position).get("KEY_VEDIO_URL"))) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(arrayList.get(position).get("KEY_VEDIO_URL")), "video/*");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogManager.tS(mActivity, "没有可以播放视频的应用");
            }
        }
    }

}
