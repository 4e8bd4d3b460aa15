/*
 * Lets the user search actions by keyword, keeps a search history in the activity's private
 * preferences, and records an amount for a chosen action. Pressing the keyboard's search key or
 * tapping a history row calls searchData. searchData first moves the keyword to the top of the
 * history and saves it, then sends a GET request. On success, parseSearchData fills mList and, on
 * the first non-empty result, replaces llContainer's content with a new results ListView. Tapping
 * a result opens an input dialog whose confirm button calls post(); a successful post sends an
 * update event addressed to CourseSortFragment. The history list's footer row clears the history
 * after the user confirms.
 */
package com.tellatra.fitness.fragment;

import a.b.c.fragment.BaseFragment;
import a.b.c.manager.DialogManager;
import a.b.c.manager.DimenManager;
import a.b.c.manager.EventManager;
import a.b.c.manager.LogManager;
import a.b.c.manager.OkHttpManager;
import a.b.c.manager.UrlManager;
import a.b.c.widget.WtfIosDialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tellatra.fitness.R;
import com.tellatra.fitness.utils.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener {

    /**
     * Keys inside each history map: the time of the last search as System.currentTimeMillis(), and
     * how many times the keyword was searched.
     */
    private static final String KEY_LAST_TIME = "key_last_time";
    private static final String KEY_TIMES = "key_times";

    private EditText etKey;
    private LinearLayout llContainer;

    private ListView lvData;
    private SimpleAdapter dataAdapter;
    /**
     * Backs dataAdapter; parseSearchData clears and refills this same instance so the adapter
     * keeps pointing at it.
     */
    private ArrayList<HashMap<String, String>> mList = new ArrayList<>();

    private ListView lvHistory;
    /**
     * Ordered newest first, with each map holding KEY_KEYWORDS, KEY_LAST_TIME and KEY_TIMES; it is
     * shared with historyAdapter and written whole to SPF_HISTORY_ARR after each change.
     */
    private List<HashMap<String, Object>> historyData;
    private SimpleAdapter historyAdapter;

    /**
     * Preference key whose value is the history as JSON array text.
     */
    private static final String SPF_HISTORY_ARR = "spf_history_arr";
    private static final String KEY_KEYWORDS = "key_keywords";

    private SharedPreferences spf;
    private ProgressDialog dialog;

    /**
     * post() divides this value by 1000 before sending it as fitness_time.
     */
    public static SearchFragment newInstance(long timeStamp) {
        Bundle args = new Bundle();
        args.putLong("ARG_DATE", timeStamp);
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_search, container, false);
        llContainer = (LinearLayout) mRootView.findViewById(R.id.search_ll_container);

        etKey = (EditText) mRootView.findViewById(R.id.search_et_key);

        mRootView.findViewById(R.id.tv_cancel).setOnClickListener(this);


        lvHistory = (ListView) mRootView.findViewById(R.id.listView);
        lvHistory.setBackgroundColor(getResources().getColor(R.color.white));

        // Activity-scoped private preferences, so the history survives restarts of the screen.
        spf = mActivity.getPreferences(Context.MODE_PRIVATE);
        try {
            // The "[]" default gives an empty history on first run instead of a parse error.
            JSONArray array = new JSONArray(spf.getString(SPF_HISTORY_ARR, "[]"));
            historyData = JSONUtils.toMapList(array);

            // The footer is added before setAdapter, so it sits after the last history row.
            // onItemClick detects it by position >= historyAdapter.getCount().
            View footer = LayoutInflater.from(mActivity).inflate(R.layout.footer_search_history, lvHistory, false);
            lvHistory.addFooterView(footer);

            historyAdapter = new SimpleAdapter(mActivity, historyData, R.layout.listitem_history_text,
                    new String[]{KEY_KEYWORDS}, new int[]{R.id.text1});
            lvHistory.setAdapter(historyAdapter);
            lvHistory.setOnItemClickListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        etKey.setOnEditorActionListener(this);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel: {
                // Cancel closes the whole host activity, not just this fragment.
                mActivity.finish();
            }
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(parent.equals(lvHistory)) {
            // With an empty history the whole branch is skipped, so tapping the footer then does
            // nothing and the clear dialog only appears when there is something to clear.
            if(historyAdapter != null && historyAdapter.getCount() > 0) {
                // Positions below the adapter count are history rows; for example, with 3 rows,
                // positions 0 to 2 are keywords and position 3 is the footer.
                if(position < historyAdapter.getCount()) {
                    String keywords = (String) ((HashMap) historyAdapter.getItem(position)).get(KEY_KEYWORDS);
                    // searchData also re-saves this keyword, which moves it to the top and
                    // increments its count.
                    searchData(keywords);
                    etKey.setText(keywords);

                } else {
                    WtfIosDialog.newInstance(mActivity)
                            .setMsg("是否确认清除历史记录？")
                            .setOnNegativeListener("取消", null)
                            .setOnPositiveListener("确定", new WtfIosDialog.OnPositiveListener() {
                                @Override
                                public void onPositive(Dialog dialog, View v) {
                                    // Writes "[]" to match the default read in onCreateView; the
                                    // list is then cleared in place so historyAdapter, which holds
                                    // the same list, redraws empty.
                                    spf.edit().putString(SPF_HISTORY_ARR, "[]").apply();
                                    historyData.clear();
                                    historyAdapter.notifyDataSetChanged();
                                }
                            })
                            .show();
                }
            }
        }

        else if(parent.equals(lvData)) {
            // lvData has no header or footer, so the position indexes mList directly.
            showAddCourseDialog(mList.get(position));
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            //键盘搜索键
            case EditorInfo.IME_ACTION_SEARCH:
                String key = v.getText().toString();
                // Empty input is ignored and nothing is saved to history.
                if(!TextUtils.isEmpty(key)) {
                    searchData(key);
                }
                break;

            default:
                break;
        }
        // Returning true consumes every editor action, not only search.
        return true;
    }

    /**
     * Builds a fresh entry with count 1. If the keyword already exists, the old entry's count plus
     * one is carried over and the old entry is removed, then the new entry is inserted at index 0.
     * Example: history [yoga(2), run(1)] and a search for "run" gives a loop match at i=1, count
     * 2, removal, and finally [run(2), yoga(2)].
     */
    private void saveKeywords(String key) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(KEY_KEYWORDS, key);
        map.put(KEY_LAST_TIME, System.currentTimeMillis());
        map.put(KEY_TIMES, 1);

        for(int i = 0; i < historyData.size(); i++) {
            HashMap<String, Object> item = historyData.get(i);
            if(key.equals(item.get(KEY_KEYWORDS))) {
                map.put(KEY_TIMES, (Integer) item.get(KEY_TIMES) + 1);
                historyData.remove(i);
            }
        }
        historyData.add(0, map);

        // Refresh the visible history before persisting; the full list is rewritten to preferences
        // each time.
        historyAdapter.notifyDataSetChanged();
        try {
            spf.edit().putString(SPF_HISTORY_ARR, JSONUtils.toJSONArray(historyData).toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void searchData(String key) {
        // The keyword is saved before the request, so failed or empty searches still appear in the
        // history.
        saveKeywords(key);

        mCall = UrlManager.okHttp(mActivity).path("action/userjson/smart_record.jsp")
                .action("getActionList")
                .put("title", key)
                .get(new OkHttpManager.Callback() {
                    @Override
                    public void failure(OkHttpManager.Result result) throws Exception {
                        if (result.hasNetwork()) {
                            LogManager.tS(mActivity, R.string.http_request_failure);
                        } else {
                            LogManager.tS(mActivity, R.string.http_not_network);
                        }
                    }

                    @Override
                    public void success(OkHttpManager.Result result) throws Exception {
                        JSONObject object = result.jsonObject(false);
                        if (object != null) {
                            // The server signals success through a boolean "type" field; otherwise
                            // its "msg" text is shown.
                            if (object.optBoolean("type", false)) {
                                parseSearchData(object);
                            } else {
                                LogManager.tS(mActivity, object.optString("msg", ""));
                            }
                        } else {
                            LogManager.tS(mActivity, R.string.http_unknown);
                        }
                    }
                });
    }

    private void parseSearchData(JSONObject response) {
        JSONArray classArray = response.optJSONArray("action_array");
        // A missing or empty array leaves the previous results on screen and only shows a toast.
        if(classArray != null && classArray.length() > 0) {
            // a new search replaces the previous results
            mList.clear();
            for (int i = 0; i < classArray.length(); i++) {
                HashMap<String, String> map = new HashMap<>();
                // optString defaults missing fields to "", which showAddCourseDialog treats as "no
                // unit type" or "id 0".
                map.put("KEY_ID", classArray.optJSONObject(i).optString("action_id", ""));
                map.put("KEY_TITLE", classArray.optJSONObject(i).optString("title", ""));
                map.put("KEY_UNIT_TYPE", classArray.optJSONObject(i).optString("unit_type", ""));
                map.put("KEY_UNIT_NAME", classArray.optJSONObject(i).optString("unit_name", ""));
                mList.add(map);
            }

            // A null adapter means this is the first successful search. The results list is
            // created lazily and takes over llContainer; later searches only refresh it, so the
            // history list is not shown again.
            if (dataAdapter == null) {
                lvData = new ListView(mActivity);

                lvData.setDivider(getResources().getDrawable(R.drawable.selector_divider));
                lvData.setDividerHeight((int)DimenManager.dp2px(mActivity, 1.0f));
                lvData.setBackgroundColor(getResources().getColor(R.color.white));

                dataAdapter = new SimpleAdapter(mActivity, mList, R.layout.listitem_add_course, new String[]{"KEY_TITLE"}, new int[]{R.id.txt_course});
                lvData.setAdapter(dataAdapter);

                // Clears whatever llContainer currently holds before adding the results list as
                // its only child.
                llContainer.removeAllViewsInLayout();
                llContainer.addView(lvData);

                // Shares this fragment's listener; onItemClick tells the two lists apart by the
                // parent argument.
                lvData.setOnItemClickListener(this);
            } else {
                dataAdapter.notifyDataSetChanged();
            }

        } else {
            LogManager.tS(mActivity, R.string.discover_search_no_data);
        }
    }

    private void showAddCourseDialog(HashMap<String, String> item) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_add_course, null);

        final EditText editCount = (EditText) view.findViewById(R.id.edit_count);
        final EditText editTimes = (EditText) view.findViewById(R.id.edit_times);
        final TextView txtName = (TextView) view.findViewById(R.id.txt_name);
        final TextView txtUnit = (TextView) view.findViewById(R.id.txt_unit);

        // Default unit, kept when the unit type is empty or any value other than 1 to 4.
        String unit = "个";

        int type = 0;
        // "" leaves type at 0 and keeps the default unit; for example, "3" selects the minutes
        // unit.
        if(!item.get("KEY_UNIT_TYPE").equals("")) {
            type = Integer.parseInt(item.get("KEY_UNIT_TYPE"));
        }
        if (type == 1) {
            unit = "千克";
        } else if (type == 2) {
            unit = "千米";
        } else if (type == 3) {
            unit = "分钟";
        } else if (type == 4) {
            unit = "千卡";
        }
        int actionId = 0;
        // An empty id falls back to 0.
        if(!TextUtils.isEmpty(item.get("KEY_ID"))) {
            actionId = Integer.parseInt(item.get("KEY_ID"));
        }

        txtUnit.setText(unit);
        txtName.setText(item.get("KEY_TITLE"));
        txtName.getPaint().setFakeBoldText(true);
        // A final copy is needed so the anonymous listener can capture it.
        final int finalActionId = actionId;
        WtfIosDialog.newInstance(mActivity)
                .setTitle("添加数据")
                .setContentView(view)
                .setOnPositiveListener("确定", new WtfIosDialog.OnPositiveListener() {
                    @Override
                    public void onPositive(Dialog dialog, View v) {
                        // Both fields must be non-empty. The first field is sent as time_value and
                        // the second as data_value.
                        if (editCount.getText().toString().length() <= 0) {
                            LogManager.tS(mActivity, "请输入次数");
                        } else if (editTimes.getText().toString().length() <= 0) {
                            LogManager.tS(mActivity, "请输入单位");
                        } else {
                            post(finalActionId, editCount.getText().toString(), editTimes.getText().toString());
                        }
                    }
                })
                .setOnNegativeListener("取消", null)
                .show();
    }

    /**
     * count is sent as time_value and dataValue as data_value. fitness_time comes from the
     * ARG_DATE argument, so the fragment must be created through newInstance.
     */
    private void post(int id, String count, String dataValue) {
        // Kept in a field so both callbacks can dismiss it.
        this.dialog = DialogManager.showProgressDialog(mActivity, "正在提交数据中...");
        DialogManager.setDialogOnBackKey(dialog, null);
        mCall = UrlManager.okHttp(mActivity)
                .path("action/userjson/smart_record.jsp")
                .action("recordData")
                .put("action_id", id)
                .put("time_value", count)
                .put("data_value", dataValue)
                .put("fitness_time", getArguments().getLong("ARG_DATE") / 1000)
                .post(new OkHttpManager.Callback() {
                    @Override
                    public void failure(OkHttpManager.Result result) throws Exception {
                        // The progress dialog is dismissed before any toast in both outcomes.
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                        if (result.hasNetwork()) {
                            LogManager.tS(mActivity, R.string.http_request_failure);
                        } else {
                            LogManager.tS(mActivity, R.string.http_not_network);
                        }
                    }

                    @Override
                    public void success(OkHttpManager.Result result) throws Exception {
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                        JSONObject object = result.jsonObject(false);
                        if (object != null) {
                            if (object.optBoolean("type", false)) {
                                // The update event is sent only on success, while the server's
                                // message is shown in either case.
                                EventManager.get().post(EventManager.newUpdate(SearchFragment.class, CourseSortFragment.class));
                            }
                            LogManager.tS(mActivity, object.optString("msg", ""));
                        } else {
                            LogManager.tS(mActivity, R.string.http_unknown);
                        }
                    }
                });
    }
}
