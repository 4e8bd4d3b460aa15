/*
 * Shows a member's fitness test history as a grid, with item names as row headers, test dates as
 * column headers and results in the cells. Each refresh from the base class runs getItemList,
 * which rebuilds the row headers and calls get only on success. get's reply goes to parse, which
 * sizes the grid from itemArray, so the item list must be loaded first. dayArray, itemArray and
 * arrayList are rebuilt on each pass and handed to the header layouts and MeasurementsAdapter.
 */
package com.tellatra.fitness.fragment;

import a.b.c.fragment.AbsRefreshFragment;
import a.b.c.manager.DateManager;
import a.b.c.manager.LogManager;
import a.b.c.manager.OkHttpManager;
import a.b.c.manager.UrlManager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.elvitec.header.HeaderManager;
import com.tellatra.fitness.R;
import com.tellatra.fitness.adapter.MeasurementsAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhysicalFragment extends AbsRefreshFragment {

    private LinearLayout mAddItem;
    private LinearLayout mAddTime;
    /**
     * Pixels per dp, read once the view exists. Sizes are written as dp times density, so 50dp at
     * density 2 gives 100 pixels.
     */
    private float density;
    private ArrayList<TextView> dayArray = new ArrayList<>();
    private ArrayList<TextView> itemArray = new ArrayList<>();
    /**
     * One map per grid cell, each holding its text under KEY_VALUE. The adapter was built on this
     * list, so it is cleared and refilled in place.
     */
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
    private GridView gridView;
    private MeasurementsAdapter adapter;

    public static PhysicalFragment newInstance() {
        Bundle args = new Bundle();
        PhysicalFragment fragment = new PhysicalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_measurements, container, false);
        new HeaderManager().init(mActivity, mRootView).title("体能");

        mAddItem = (LinearLayout) mRootView.findViewById(R.id.ll_add_item);
        mAddTime = (LinearLayout) mRootView.findViewById(R.id.ll_add_time);
        gridView = (GridView) mRootView.findViewById(R.id.gridView);
        adapter = new MeasurementsAdapter(mActivity, arrayList);
        gridView.setAdapter(adapter);
        gridView.setFocusable(false);

        density = mActivity.getResources().getDisplayMetrics().density;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Called by the refresh base class to start the two-request chain.
     */
    @Override
    public void onRefresh() {
        getItemList();
    }

    private void getItemList() {
        mCall = UrlManager
                .okHttp(mActivity)
                .path("action/userjson/memberFile.jsp")
                .action("getTiceItemList")
                .put("type", 1)
                .get(new OkHttpManager.Callback() {
                    // Both failure paths end the refresh and show the reload layer before the
                    // toast.
                    @Override
                    public void failure(OkHttpManager.Result result) {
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
                        // hideLoading runs for any reply, so a body that is not JSON leaves
                        // neither the loading layer nor the reload layer shown.
                        hideLoading();
                        JSONObject object = result.jsonObject(false);
                        if (object != null) {
                            if (object.optBoolean("type", false)) {
                                itemArray.clear();
                                ArrayList<String> itemNames = new ArrayList<>();
                                JSONArray jsonArray = object.optJSONArray("item_array");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                                        itemNames.add(jsonObject.optString("item_name", ""));
                                    }
                                    // The summary row is added after the items, but only when the
                                    // item list is non-empty, so an empty list produces no rows at
                                    // all.
                                    itemNames.add("总建议");
                                }

                                for (String itemName : itemNames) {
                                    TextView textView = new TextView(mActivity);
                                    // Each row header is 50dp tall with a 1dp top margin, leaving
                                    // a 1dp gap above every row.
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (50 * density));
                                    params.setMargins(0, (int) (1 * density), 0, 0);
                                    textView.setLayoutParams(params);
                                    textView.setBackgroundColor(mActivity.getResources().getColor(R.color.hy_white));
                                    textView.setText(itemName);
                                    textView.setTextColor(mActivity.getResources().getColor(R.color.textPrimary));
                                    textView.setGravity(Gravity.CENTER);
                                    itemArray.add(textView);
                                }
                                // get runs only after itemArray is complete, since parse uses its
                                // size as the row count.
                                setItemAdd();
                                get();
                            } else {
                                showReload();
                                LogManager.tS(mActivity, object.optString("msg"));
                            }
                        }
                    }
                });
    }

    /**
     * Replaces the column of row headers with the current itemArray views.
     */
    private void setItemAdd() {
        mAddItem.removeAllViews();
        for (int i = 0; i < itemArray.size(); i++) {
            mAddItem.addView(itemArray.get(i));
        }
        mRootView.invalidate();
    }

    private void setDayAdd() {
        mAddTime.removeAllViews();
        for (int i = 0; i < dayArray.size(); i++) {
            mAddTime.addView(dayArray.get(i));
        }
        mRootView.invalidate();
    }

    private void get() {
        // Always requests the first page with fixed paging values, so every refresh reloads the
        // same range.
        mCall = UrlManager
                .okHttp(mActivity)
                .path("action/userjson/memberFile.jsp")
                .action("getMemberTinengList")
                .put("pages", 1)
                .put("pn", 20)
                .get(new OkHttpManager.Callback() {
                    @Override
                    public void failure(OkHttpManager.Result result) {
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
                        JSONObject object = result.jsonObject(false);
                        if (object != null) {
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

    /**
     * Rebuilds the grid cells and date headers from dataArray, reusing the row count from the last
     * item list.
     */
    private void parse(JSONObject object) {
        arrayList.clear();
        dayArray.clear();
        JSONArray jsonArray = object.optJSONArray("dataArray");
        if (jsonArray != null) {
            if (jsonArray.length() > 0) {
                // Grid has one column per date and one row per item; cells are filled row by row
                gridView.setNumColumns(jsonArray.length());
                // Every cell starts empty. For example, 3 items plus the summary row and 2 dates
                // give 4 × 2 = 8 cells, and a date without results keeps its cells blank.
                int size = itemArray.size() * jsonArray.length();
				for (int i = 0; i<size; i++) {
                    HashMap<String, String> mHashMap = new HashMap<>();
                    mHashMap.put("KEY_VALUE", "");
                    arrayList.add(mHashMap);
                }

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    // tice_time is in seconds and is scaled to milliseconds for formatting.
                    long time = jsonObject.optLong("tice_time", 0) * 1000;
                    TextView textView = new TextView(mActivity);
                    // Each date header is 100dp wide with a 1dp right margin.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (100 * density), LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, (int) (1 * density), 0);
                    textView.setLayoutParams(params);
                    textView.setBackgroundColor(mActivity.getResources().getColor(R.color.hy_white));
                    textView.setText(DateManager.string(time, "yyyy-MM-dd"));
                    textView.setTextColor(mActivity.getResources().getColor(R.color.textPrimary));
                    textView.setGravity(Gravity.CENTER);
                    textView.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
                    dayArray.add(textView);
                    JSONArray testArray = jsonObject.optJSONArray("tineng_result");
                    if (testArray != null && testArray.length() > 0) {
                        for (int m = 0; m < testArray.length(); m++) {
                            JSONObject testObject = testArray.optJSONObject(m);
                            String dataString = testObject.optString("first_result", "") + testObject.optString("first_unit", "");
                            // The second value is appended unless it is exactly "0". A missing
                            // second_result gives an empty string, which is not "0", so its unit
                            // is still added. For example, first "170" and "cm" with second_result
                            // "0" gives "170cm".
                            if (!testObject.optString("second_result", "").equals("0")) {
                                dataString = dataString + testObject.optString("second_result", "") + testObject.optString("second_unit", "");
                            }
                            // Result m of date i lands in row m, column i. With 2 dates, result 2
                            // of date 1 goes to cell 1 + 2 × 2 = 5.
                            int resultPosition = i + jsonArray.length() * m;
                            HashMap<String, String> resultCell = arrayList.get(resultPosition);
                            resultCell.put("KEY_VALUE", dataString);
                        }
                        String summaryString = jsonObject.optString("summary", "");
                        // The summary goes in the summary row, the last one, however many
                        // results the date has.
                        int summaryPosition = i + jsonArray.length() * (itemArray.size() - 1);
                        // With 4 rows and 2 dates, date 1's summary goes to cell 1 + 2 × 3 = 7. A
                        // summary is written only when the date has results.
                        HashMap<String, String> summaryCell = arrayList.get(summaryPosition);
                        summaryCell.put("KEY_VALUE", summaryString);
                    }
                }
            }
            // An empty dataArray clears the grid and the dates without showing the empty state;
            // only a missing array does that.
            setDayAdd();
            // The adapter reads arrayList, which was refilled in place, with the column count
            // already set above.
            adapter.notifyDataSetChanged();
        } else {
			// Reached only when the reply has no dataArray.
			showEmpty(R.mipmap.ic_gym_gray_160x160, "您还未有任何体能数据~");
        }
    }
}
