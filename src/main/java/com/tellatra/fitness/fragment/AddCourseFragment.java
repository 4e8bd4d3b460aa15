/*
 * Lists the exercise actions of one project and records a value for one of them. onRefresh calls
 * get, which fetches the actions; parse turns them into string maps in mList, a list shared with
 * the adapter. Tapping a row opens a dialog that collects two inputs, and post sends them with the
 * date given at creation. On success an update event goes to CourseSortFragment. ARG_ID and
 * ARG_DATE must be set through newInstance, because get and post read them from the arguments.
 */
package com.tellatra.fitness.fragment;

import a.b.c.fragment.AbsRefreshFragment;
import a.b.c.manager.DialogManager;
import a.b.c.manager.EventManager;
import a.b.c.manager.LogManager;
import a.b.c.manager.OkHttpManager;
import a.b.c.manager.UrlManager;
import a.b.c.widget.WtfIosDialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.github.elvitec.header.HeaderManager;
import com.github.elvitec.recycleritemclick.OnRecyclerItemClickListener;
import com.tellatra.fitness.R;
import com.tellatra.fitness.adapter.AddCourseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加课程数据
 */
public class AddCourseFragment extends AbsRefreshFragment {
    /**
     * Created with mList itself, so parse only has to change mList and call notifyDataSetChanged.
     */
    private AddCourseAdapter mAdapter;
    /**
     * Each row is a map keyed by the KEY_* constants, and every value is a string, empty when the
     * server left the field out.
     */
    private ArrayList<HashMap<String, String>> mList = new ArrayList<>();
    /**
     * Kept as a field so both post callbacks can dismiss the progress dialog that post opened.
     */
    private ProgressDialog dialog;

    // KEY
    private static final String KEY_ID = "KEY_ID";
    /**
     * Row map keys, filled in parse and read in showAddCourseDialog and post.
     */
    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_UNIT_TYPE = "KEY_UNIT_TYPE";
    private static final String KEY_UNIT_NAME = "KEY_UNIT_NAME";

    // Param
    private static final String ARG_ID = "ARG_ID";
    /**
     * Holds a timestamp in milliseconds; post divides it by 1000 before sending.
     */
    private static final String ARG_DATE = "ARG_DATE";

    /**
     * Both values go into the argument bundle, so they are still there if the fragment is
     * recreated.
     */
    public static AddCourseFragment newInstance(String projectID, long timeStamp) {
        Bundle args = new Bundle();
        args.putString(ARG_ID, projectID);
        args.putLong(ARG_DATE, timeStamp);

        AddCourseFragment fragment = new AddCourseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.layout_header_recycler, container, false);

        // 设置头部内容
        new HeaderManager().init(mActivity, mRootView)
                .title("添加项目");

        // 列表：点击条目弹出添加数据对话框
        RecyclerView recyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        mAdapter = new AddCourseAdapter(mActivity, mList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every row except the first gets a 1dp top gap, which draws thin separators
                // between rows and none above the first one.
                int itemPosition = parent.getChildAdapterPosition(view);

                if (itemPosition != 0)
                    outRect.top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
            }
        });
        recyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(recyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                // Adapter position is -1 while data changes; such a tap is ignored.
                if (vh.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // A valid position indexes mList directly, since the adapter shows mList in order.
                showAddCourseDialog(mList.get(vh.getAdapterPosition()));
            }
        });

        // mRootView is set before this call, and the view returned comes from AbsRefreshFragment.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onRefresh() {
        get();
    }

    /**
     * Loads the actions of the project whose id was given to newInstance, and stores the request
     * in mCall.
     */
    private void get() {
        mCall = UrlManager.okHttp(mActivity)
                .path("action/userjson/smart_record.jsp")
                .action("getActionList")
                .put("action_type_id", getArguments().getString(ARG_ID))
                .get(new OkHttpManager.Callback() {

                    public void success(OkHttpManager.Result result) throws Exception {
                        // The refresh indicator and loading view are cleared first, so they stop
                        // whatever the response holds.
                        refreshComplete();
                        hideLoading();
                        JSONObject obj = result.jsonObject(false);
                        if (obj != null) {
                            // A "type" of false means the server refused the request; the reload
                            // view appears and the server's "msg" is shown as a toast.
                            if (obj.optBoolean("type", false)) {
                                parse(obj);
                            } else {
                                showReload();
                                LogManager.tS(mActivity, obj.optString("msg", ""));
                            }
                        } else {
                            // A body that doesn't parse as a JSON object gets the same reload
                            // view, with a generic unknown-error message.
                            showReload();
                            LogManager.tS(mActivity, R.string.http_unknown);
                        }
                    }

                    public void failure(OkHttpManager.Result result) throws Exception {
                        // The toast depends on hasNetwork: no connection gives the no-network
                        // text, otherwise the generic failure text.
                        showReload();
                        refreshComplete();
                        if (result.hasNetwork()) {
                            LogManager.tS(mActivity, R.string.http_request_failure);
                        } else {
                            LogManager.tS(mActivity, R.string.http_not_network);
                        }
                    }
                });
    }

    /**
     * A missing action_array shows the reload view. An empty one shows the empty-state image and
     * text, and each element of a non-empty one becomes one row.
     */
    private void parse(JSONObject obj) {
        // Clearing first means an empty or missing response leaves no stale rows in mList or on
        // screen.
        mList.clear();
        mAdapter.notifyDataSetChanged();
        JSONArray array = obj.optJSONArray("action_array");
        if (array != null) {
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    HashMap<String, String> map = new HashMap<>();
                    // optString with a default turns a missing field into an empty string, so the
                    // row map never holds null.
                    map.put(KEY_ID, array.optJSONObject(i).optString("action_id", ""));
                    map.put(KEY_TITLE, array.optJSONObject(i).optString("title", ""));
                    map.put(KEY_UNIT_TYPE, array.optJSONObject(i).optString("unit_type", ""));
                    map.put(KEY_UNIT_NAME, array.optJSONObject(i).optString("unit_name", ""));
                    mList.add(map);
                }

                mAdapter.notifyDataSetChanged();
            } else {
                showEmpty(R.mipmap.ic_message_gray_160x160, "暂无课程内容哟");
            }
        } else {
            showReload();
        }
    }

    /**
     * Builds the input dialog for one row and sets the unit label from unit_type. Example: "2"
     * parses to 2 and shows 千米. An empty unit_type stays 0, and 0 or any value outside 1 to 4
     * keeps the default 个.
     */
    private void showAddCourseDialog(final HashMap<String, String> item) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_add_course, null);
        final EditText editCount = (EditText) view.findViewById(R.id.edit_count);
        final EditText editTimes = (EditText) view.findViewById(R.id.edit_times);

        TextView txtName = (TextView) view.findViewById(R.id.txt_name);
        TextView txtUnit = (TextView) view.findViewById(R.id.txt_unit);

        String unit = "个";
        int type = 0;
        if (!item.get(KEY_UNIT_TYPE).equals("")) {
            // parseInt runs only on non-empty text; the empty case keeps type at 0.
            type = Integer.parseInt(item.get(KEY_UNIT_TYPE));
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
        txtUnit.setText(unit);
        txtName.setText(item.get(KEY_TITLE));
        // Fake bold thickens the action name on the Paint level without changing its typeface.
        txtName.getPaint().setFakeBoldText(true);

        WtfIosDialog.newInstance(mActivity)
                .setTitle("添加数据")
                .setContentView(view)
                .setOnPositiveListener("确定", new WtfIosDialog.OnPositiveListener() {
                    @Override
                    public void onPositive(Dialog dialog, View v) {
                        // The count field is checked first, then the second field; each empty
                        // field gets its own toast, and post runs only when both have text.
                        if (editCount.getText().toString().length() <= 0) {
                            LogManager.tS(mActivity, "请输入次数");
                        } else if (editTimes.getText().toString().length() <= 0) {
                            LogManager.tS(mActivity, "请输入单位");
                        } else {
                            // The count text is sent as time_value and the second field as
                            // data_value, together with the action id stored in the row.
                            post(item.get(KEY_ID), editCount.getText().toString(), editTimes.getText().toString());
                        }
                    }
                })
                .setOnNegativeListener("取消", null)
                .show();
    }

    /**
     * Shows a progress dialog, then posts the record. fitness_time is the creation timestamp in
     * seconds, so 1500000000000 ms is sent as 1500000000.
     */
    private void post(String id, String count, String dataValue) {
        dialog = DialogManager.showProgressDialog(mActivity, "正在提交数据中...");
        DialogManager.setDialogOnBackKey(dialog, null);
        mCall = UrlManager.okHttp(mActivity)
                .path("action/userjson/smart_record.jsp")
                .action("recordData")
                .put("action_id", id)
                .put("time_value", count)
                .put("data_value", dataValue)
                .put("fitness_time", getArguments().getLong(ARG_DATE) / 1000)
                .post(new OkHttpManager.Callback() {

                    public void success(OkHttpManager.Result result) throws Exception {
                        // Checking for null and isShowing means a dialog that was already
                        // dismissed is not dismissed again.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        JSONObject obj = result.jsonObject(false);
                        if (obj != null) {
                            if (obj.optBoolean("type", false)) {
                                // Only a success sends the update event from this fragment to
                                // CourseSortFragment. The server's "msg" is shown in both
                                // outcomes.
                                EventManager.get().post(EventManager.newUpdate(AddCourseFragment.class, CourseSortFragment.class));
                            }
                            LogManager.tS(mActivity, obj.optString("msg", ""));
                        } else {
                            LogManager.tS(mActivity, R.string.http_unknown);
                        }
                    }

                    public void failure(OkHttpManager.Result result) throws Exception {
                        // Failure dismisses the progress dialog the same way as success, then
                        // picks its toast from hasNetwork.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (result.hasNetwork()) {
                            LogManager.tS(mActivity, R.string.http_request_failure);
                        } else {
                            LogManager.tS(mActivity, R.string.http_not_network);
                        }
                    }
                });
    }
}
