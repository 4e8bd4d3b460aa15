/*
 * Shows a member's back posture checks as a table: one column per record from the
 * getMemberTitaiList request and a fixed list of ten body areas as rows, with record dates across
 * the top. get fetches the data. parse fills the top and side strips and the cell list shared with
 * the adapter, then sizes the grid. Cells are stored row by row, so a cell's position is row ×
 * topCount + column. Tapping a cell opens a dialog with that area's option and advice.
 */
package com.tellatra.fitness.fragment;

import a.b.c.fragment.AbsRefreshFragment;
import a.b.c.manager.DateManager;
import a.b.c.manager.DimenManager;
import a.b.c.manager.LogManager;
import a.b.c.manager.OkHttpManager;
import a.b.c.manager.UrlManager;
import a.b.c.widget.WtfIosDialog;

import android.content.Context;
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
import com.tellatra.fitness.adapter.PostureBackAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostureBackFragment extends AbsRefreshFragment implements AdapterView.OnItemClickListener {

    private GridView gridView;
    private LinearLayout layoutTop;
    private LinearLayout layoutSide;

    private PostureBackAdapter adapter;
    /**
     * Page number sent as pages. Only page 1 clears the cell list, and onRefresh resets it to 1.
     */
    private int page = 1;

    /**
     * Cell data in grid order. Each map holds KEY_OPTION and KEY_ADVICE, which are blank when a
     * record lacks full data.
     */
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();

    /**
     * Number of records, and so of grid columns. onItemClick divides a position by it to find the
     * row.
     */
    private int topCount = 0;

    /**
     * Row labels, kept as a field so onItemClick can title its dialog with the tapped row's label.
     */
    private ArrayList<String> listSide = new ArrayList<>();

    /**
     * Creates the fragment with an empty argument bundle, which nothing in this class reads.
     */
    public static PostureBackFragment newInstance() {
        Bundle args = new Bundle();
        PostureBackFragment fragment = new PostureBackFragment();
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
        // The adapter shares arrayList, so parse changes that list and then calls
        // notifyDataSetChanged.
        adapter = new PostureBackAdapter(mActivity, arrayList);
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
                        // reload view and the server's msg.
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
        // Only the first page starts from an empty list.
        if (page == 1) {
            arrayList.clear();
        }

        JSONArray dataArray = object.optJSONArray("dataArray");
        // The column count and topCount both come from the number of records.
        gridView.setNumColumns(dataArray.length());
        topCount = dataArray.length();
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
            listSide.clear();
            // The ten fixed areas are the rows. A record's tice_back entry j belongs to row j, so
            // the label order must match the order of those entries.
            listSide.add("头部");
            listSide.add("颈侧肌肉是否过紧");
            listSide.add("肩部");
            listSide.add("肩胛骨周围的肌肉是否过紧");
            listSide.add("肩胛骨");
            listSide.add("胸腰椎");
            listSide.add("骨盆");
            listSide.add("髋关节");
            listSide.add("膝关节");
            listSide.add("足部");
            int sideCount = listSide.size();
            addSideView(listSide);

            // For row j, each record adds one cell from its tice_back entry j. A record whose
            // tice_back is missing or has fewer than ten entries gets blank cells in every row, so
            // one with 9 entries shows nothing at all.
            for (int j = 0; j < sideCount; j++) {
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONArray backArray = dataArray.optJSONObject(i).optJSONArray("tice_back");

                    HashMap<String, String> map = new HashMap<>();
                    if (null != backArray && backArray.length() > (sideCount - 1)) {
                        map.put("KEY_OPTION", backArray.optJSONObject(j).optString("option", ""));
                        map.put("KEY_ADVICE", backArray.optJSONObject(j).optString("advice", ""));
                    } else {
                        map.put("KEY_OPTION", "");
                        map.put("KEY_ADVICE", "");
                    }
                    arrayList.add(map);
                }
            }

            // With ten rows the grid is 2 + 10 × 101 = 1012dp tall.
            ViewGroup.LayoutParams lp = gridView.getLayoutParams();
            lp.height = (int) DimenManager.dp2px(mActivity, 2 + sideCount * 101);
            gridView.setLayoutParams(lp);

            adapter.notifyDataSetChanged();
        } else {
            // An empty dataArray shows the empty view with a no-data message instead.
            showEmpty(R.mipmap.ic_message_gray_160x160, "您还未有任何背面数据~");
        }
    }

    /**
     * Rebuilds the top strip: one date label per record, each half of the screen width left after
     * 55dp, with tice_time scaled from seconds to milliseconds.
     */
    private void addTopView(ArrayList<Long> list) {
        layoutTop.removeAllViewsInLayout();
        WindowManager windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();
        for (int i = 0; i < list.size(); i++) {
            View view = mActivity.getLayoutInflater().inflate(R.layout.layout_top, null);
            TextView textView = (TextView) view.findViewById(R.id.textView);
            textView.setWidth((int) (width - DimenManager.dp2px(mActivity, 55)) / 2);
            textView.setText(DateManager.string(list.get(i) * 1000, "yyyy-MM-dd"));
            layoutTop.addView(view);
        }
    }

    /**
     * Rebuilds the side strip in row order, so label i lines up with grid row i.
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
        // The row is found by dividing the position by topCount, the column count. Before data
        // arrives topCount is 0, but there are no cells to tap.
        int row = position / topCount;

        // The tapped row must have a label. A cell with both fields blank opens no dialog.
        if(null != listSide && listSide.size() > 0 && listSide.size() > row){
            String option = arrayList.get(position).get("KEY_OPTION");
            String advice = arrayList.get(position).get("KEY_ADVICE");
            if (!TextUtils.isEmpty(option) || !TextUtils.isEmpty(advice)) {
                // The message is the advice alone, or the option and the advice on two lines when
                // an option is set. With 3 columns, position 7 is row 2 and takes that row's label
                // as the dialog title.
                String msg = advice;
                if (!TextUtils.isEmpty(option)) {
                    msg = option + "\n" + advice;
                }
                WtfIosDialog.newInstance(mActivity)
                        .setTitle(listSide.get(row))
                        .setMsg(msg)
                        .setOnPositiveListener("OK", null)
                        .show();
            }
        }
    }

}
