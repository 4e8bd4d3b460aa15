/*
 * Shows a member's body-measurement history as a table, with fixed row labels down the side, one
 * date header and one grid column per record, and one cell per label and record. A refresh calls
 * get, which fetches the records and hands a successful response to parse. parse rebuilds the id
 * list, the date headers and a flat row-major cell list that the GridView adapter draws. idArray,
 * dayArray and the grid columns share one index per record. That shared index lets a long press on
 * any cell find the record id to delete, and lets the report button pick the first record; a
 * confirmed delete calls del, whose success reruns get.
 */
package com.tellatra.fitness.fragment;

import a.b.c.fragment.AbsRefreshFragment;
import a.b.c.manager.DateManager;
import a.b.c.manager.EventManager;
import a.b.c.manager.LogManager;
import a.b.c.manager.OkHttpManager;
import a.b.c.manager.UrlManager;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.elvitec.header.HeaderManager;
import com.tellatra.fitness.R;
import com.tellatra.fitness.activity.WebpageView;
import com.tellatra.fitness.adapter.MeasurementsAdapter;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeasurementsFragment extends AbsRefreshFragment implements View.OnClickListener, MeasurementsAdapter.OnItemLongListener {

    /**
     * Container for the row labels on the side of the grid, refilled by setItemAdd.
     */
    private LinearLayout mAddItem;
    /**
     * Container for the per-record date headers, refilled by setDayAdd.
     */
    private LinearLayout mAddTime;
    /**
     * One date header TextView per parsed record, in response order, so position i matches grid
     * column i.
     */
    private ArrayList<TextView> dayArray = new ArrayList<TextView>();
    /**
     * One label TextView per row title, rebuilt each time the view is created; its size sets how
     * many rows the cell list holds.
     */
    private ArrayList<TextView> itemArray = new ArrayList<TextView>();
    /**
     * Record ids, parallel to dayArray, so index i here belongs to column i of the grid.
     */
    private ArrayList<String> idArray = new ArrayList<String>();

    private GridView gridView;
    private MeasurementsAdapter adapter;
    /**
     * Flat cell list handed to the adapter; parse lays it out row by row, so the cell for row r
     * and record c sits at r times the record count plus c.
     */
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();

    /**
     * Screen density used to turn dp sizes into pixels; set in onCreateView, before parse can use
     * it.
     */
    private float density;


    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static MeasurementsFragment newInstance() {
        Bundle args = new Bundle();
        MeasurementsFragment fragment = new MeasurementsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers with the event bus here and unregisters in onDestroy, so the pair spans the
        // fragment's whole life rather than its view.
        EventManager.get().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_measurements, container, false);

        new HeaderManager().init(mActivity, mRootView).title("体测");

        mAddItem = (LinearLayout) mRootView.findViewById(R.id.ll_add_item);
        mAddTime = (LinearLayout) mRootView.findViewById(R.id.ll_add_time);

        mRootView.findViewById(R.id.tv_report).setOnClickListener(this);


        gridView = (GridView) mRootView.findViewById(R.id.gridView);

        adapter = new MeasurementsAdapter(mActivity, arrayList);
        adapter.setOnItemLongListener(this);
        gridView.setAdapter(adapter);
        gridView.setFocusable(false);

        // Row titles in display order; parse writes record fields into rows 0 to 13 in this same
        // order, so adding, removing or reordering a title needs the matching change there.
        String[] titles = new String[]{"身体年龄", "身高(cm)", "体脂率(%)", "体水分率(%)", "骨骼肌率(%)", "内脂指数", "体格指数", "基础代谢(KCAL)", "骨矿含量(kg)", "体重(kg)", "左右上肢比", "左右半身比", "左右下肢比", "综合评分"};
        density = mActivity.getResources().getDisplayMetrics().density;
        // Row labels are built once per view creation; each is 50dp tall with a 1dp top gap, for
        // example 100 by 50 pixels on a density-2.0 screen, so they should line up with grid rows
        // of the same height. The labels of an earlier view are dropped first.
        itemArray.clear();
        for (int i = 0; i < titles.length; i++) {
            TextView tv = new TextView(mActivity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (density * 50));
            params.setMargins(0, (int) (density * 1), 0, 0);
            tv.setLayoutParams(params);
            tv.setBackgroundColor(mActivity.getResources().getColor(R.color.hy_white));
            tv.setText(titles[i]);
            tv.setTextColor(mActivity.getResources().getColor(R.color.textPrimary));
            tv.setGravity(Gravity.CENTER);
            itemArray.add(tv);
        }

        setItemAdd();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Each refresh refetches the whole list, since get always asks for the first page.
     */
    @Override
    public void onRefresh() {
        get();
    }

    private void setItemAdd() {
        // Old labels are removed first because a view already attached to a parent cannot be added
        // again, so repeated calls neither fail nor stack rows.
        mAddItem.removeAllViews();
        for (int i = 0; i < itemArray.size(); i++) {
            mAddItem.addView(itemArray.get(i));
        }

        mRootView.invalidate();
    }

    /**
     * Replaces the date header row with the current dayArray, called after parse so headers and
     * grid columns come from the same response.
     */
    private void setDayAdd() {
        mAddTime.removeAllViews();
        for (int i = 0; i < dayArray.size(); i++) {
            mAddTime.addView(dayArray.get(i));
        }

        mRootView.invalidate();
    }


    /**
     * Requests page 1 with pn 20 every time, so there is no paging here; the request is kept in
     * the shared mCall field.
     */
    private void get() {
        mCall = UrlManager.okHttp(mActivity)
                .path("action/userjson/data_upload.jsp")
                .action("getMemberTiceList")
                .put("pages", 1)
                .put("pn", 20)

                .get(new OkHttpManager.Callback() {
                    @Override
                    public void failure(OkHttpManager.Result result) {
                        // Ends the refresh and offers a reload, then picks the toast by whether a
                        // network was available.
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
                        refreshComplete();
                        hideLoading();
                        // A null parsed body only ends the refresh and loading, leaving lists and
                        // grid as they were; a false type flag shows the reload view and the
                        // server message.
                        JSONObject jsonObject = result.jsonObject(false);
                        if (jsonObject != null) {
                            if (jsonObject.optBoolean("type", false)) {
                                parse(jsonObject);
                            } else {
                                showReload();
                                LogManager.tS(mActivity, jsonObject.optString("msg"));
                            }
                        }
                    }
                });
    }

    private void parse(JSONObject jsonObject) {
        // All three per-record lists are emptied first so ids, headers and cells come from this
        // response alone; with a missing dataArray they stay empty while the empty view is shown.
        arrayList.clear();
        dayArray.clear();
        idArray.clear();

        JSONArray array = jsonObject.optJSONArray("dataArray");
        if (array != null) {
            // A present but empty array clears the lists, the date headers and the grid.
            if (array.length() > 0) {
                // Each record becomes one grid column.
                gridView.setNumColumns(array.length());

                // 按项目逐行填充，每条记录占一列
                HashMap<String, String> map;
                JSONObject object;
                // Pre-fills every cell with an empty value, row count times record count cells,
                // for example 14 rows and 3 records give 42; the loop below overwrites cells by
                // index, which needs the list to be full already.
                for (int i = 0; i < itemArray.size() * array.length(); i++) {
                    map = new HashMap<String, String>();
                    map.put("KEY_VALUE", "");
                    arrayList.add(map);
                }

                for (int i = 0; i < array.length(); i++) {
                    object = array.optJSONObject(i);

                    // Ids are appended in column order, matching the headers and cells added in
                    // the same pass.
                    idArray.add(object.optString("tice_id"));

                    // The timestamp is multiplied by 1000 before formatting as yyyy-MM-dd; a
                    // missing tice_time gives 0.
                    long value = object.optLong("tice_time", 0) * 1000;
                    TextView tv = new TextView(mActivity);
                    // Each header is 100dp wide with a 1dp right gap.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (density * 100), LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, (int) (density * 1), 0);
                    tv.setLayoutParams(params);
                    tv.setBackgroundColor(mActivity.getResources().getColor(R.color.hy_white));
                    tv.setText(DateManager.string(value, "yyyy-MM-dd"));
                    tv.setTextColor(mActivity.getResources().getColor(R.color.textPrimary));
                    tv.setGravity(Gravity.CENTER);
                    tv.setPadding(0, (int) (density * 12), 0, (int) (density * 12));

                    dayArray.add(tv);

                    // Record i's field for row r goes to index r times the record count plus i;
                    // with 3 records, record 2's mem_weight in row 9 lands at 9 times 3 plus 2,
                    // cell 29. Missing fields stay empty strings.
                    map = arrayList.get(0 + i);
                    map.put("KEY_VALUE", object.optString("body_age", ""));
                    map = arrayList.get(array.length() + i);
                    map.put("KEY_VALUE", object.optString("mem_height", ""));
                    map = arrayList.get(array.length() * 2 + i);
                    map.put("KEY_VALUE", object.optString("tizhilv", ""));
                    map = arrayList.get(array.length() * 3 + i);
                    map.put("KEY_VALUE", object.optString("shentishuifen", ""));
                    map = arrayList.get(array.length() * 4 + i);
                    map.put("KEY_VALUE", object.optString("gugejizhongliang", ""));
                    map = arrayList.get(array.length() * 5 + i);
                    map.put("KEY_VALUE", object.optString("lipid_index", ""));
                    map = arrayList.get(array.length() * 6 + i);
                    map.put("KEY_VALUE", object.optString("shentizhiliangzhishu", ""));
                    map = arrayList.get(array.length() * 7 + i);
                    map.put("KEY_VALUE", object.optString("basal_metabolism", ""));
                    map = arrayList.get(array.length() * 8 + i);
                    map.put("KEY_VALUE", object.optString("ancient_mine", ""));
                    map = arrayList.get(array.length() * 9 + i);
                    map.put("KEY_VALUE", object.optString("mem_weight", ""));
                    map = arrayList.get(array.length() * 10 + i);
                    map.put("KEY_VALUE", object.optString("upper_limb", ""));
                    map = arrayList.get(array.length() * 11 + i);
                    map.put("KEY_VALUE", object.optString("half_body", ""));
                    map = arrayList.get(array.length() * 12 + i);
                    map.put("KEY_VALUE", object.optString("lower_limb", ""));
                    map = arrayList.get(array.length() * 13 + i);
                    map.put("KEY_VALUE", object.optString("score", ""));
                }
            }
            // Runs after the loop so the header row and the notified grid reflect the same pass.
            setDayAdd();
            adapter.notifyDataSetChanged();
        } else {
            showEmpty(R.mipmap.ic_gym_gray_160x160, "您还未有任何体测数据~");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the registration made in onCreate.
        EventManager.get().unregister(this);
    }

    @Subscribe
    public void eventUpdate(EventManager.Update update) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_report:
                // The report opens for idArray's first entry, the first column of the table; the
                // id is appended to a fixed report address, which is passed as both arguments of
                // WebpageView.start.
                if (idArray.size() > 0) {
                    String id = idArray.get(0);
                    String url = "http://www.fitness-app.example/user/analyseReport.html?id=" + id;
                    WebpageView.start(mActivity, url, url);
                } else {
                    Toast.makeText(mActivity, "没有体测数据", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onItemLong(final int position) {
        // Position modulo column count gives the record index, for example cell 40 with 3 records
        // maps to record 1. dayArray is never empty here because cells only exist after records
        // were parsed.
        final int pos = position % dayArray.size();

        new AlertDialog.Builder(mActivity)
                .setMessage("是否删除此条记录")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // pos is captured when the dialog opens, and the id is looked up only when
                        // the user confirms.
                        del(idArray.get(pos));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void del(String id) {
        // The non-cancelable progress dialog blocks the screen until either callback dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setCancelable(false);
        progressDialog.show();

        mCall = UrlManager.okHttp(mActivity)
                .path("action/userjson/data_upload.jsp")
                .action("delTiceById")
                .put("id", id)

                .get(new OkHttpManager.Callback() {
                    @Override
                    public void failure(OkHttpManager.Result result) {
                        progressDialog.dismiss();
                        if (result.hasNetwork()) {
                            LogManager.tS(mActivity, R.string.http_request_failure);
                        } else {
                            LogManager.tS(mActivity, R.string.http_not_network);
                        }

                    }

                    @Override
                    public void success(OkHttpManager.Result result) throws Exception {
                        progressDialog.dismiss();
                        JSONObject jsonObject = result.jsonObject(false);
                        if (jsonObject != null) {
                            // On success the whole list is refetched through get, rebuilding the
                            // table without the deleted record; on a false flag only the message
                            // is shown.
                            if (jsonObject.optBoolean("type", false)) {
                                get();
                            } else {
                                LogManager.tS(mActivity, jsonObject.optString("msg"));
                            }
                        }
                    }
                });
    }

}
