/*
 * Shows each posture record's side-view assessment as a grid, with one column per record and 17
 * fixed rows of body-area labels. The records come from memberFile.jsp, and a header row shows
 * each record's date. get() runs on refresh and passes a successful response to parse(). parse()
 * fills arrayList row by row, with one map per cell taken from the matching tice_side entry.
 * onItemClick works out the tapped cell's row, uses it to pick the label from listSide, and shows
 * the cell's option and advice in a dialog.
 */
package com.tellatra.fitness.fragment;

import a.b.c.fragment.AbsRefreshFragment;
import a.b.c.manager.DateManager;
import a.b.c.manager.DimenManager;
import a.b.c.manager.LogManager;
import a.b.c.manager.OkHttpManager;
import a.b.c.manager.UrlManager;
import a.b.c.widget.WtfIosDialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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
import com.tellatra.fitness.adapter.PostureBackAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostureSideFragment extends AbsRefreshFragment implements AdapterView.OnItemClickListener {

    private LinearLayout layoutTop;
    private LinearLayout layoutSide;
    private GridView gridView;
    private PostureBackAdapter adapter;

    private int page = 1;
    /**
     * Row-major cells, where cell (row r, column c) is at index r * topCount + c; each map holds
     * KEY_OPTION and KEY_ADVICE, with empty strings when there is no data.
     */
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
    private int topCount = 0;

    public PostureSideFragment() {
    }

    public static PostureSideFragment newInstance() {
        Bundle args = new Bundle();
        PostureSideFragment fragment = new PostureSideFragment();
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

        // The adapter shares this list instance, so parse refills it in place and then calls
        // notifyDataSetChanged.
        adapter = new PostureBackAdapter(mActivity, arrayList);
        gridView.setAdapter(adapter);

        gridView.setFocusable(false);//取消选中条目状态
        gridView.setOnItemClickListener(this);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onRefresh() {
        // Returning to page 1 makes parse clear the cells before the new response fills them.
        page = 1;
        get();
    }

    /**
     * 获取我的体态数据列表
     */
    private void get() {
        mCall = UrlManager.okHttp(mActivity)
                .path("action/userjson/memberFile.jsp")
                .action("getMemberTitaiList")
                .put("pages", page)
                .put("pn", "30")
                .get(new OkHttpManager.Callback() {

                    @Override
                    public void failure(OkHttpManager.Result result) {
                        // On failure the refresh indicator stops and the reload view is shown,
                        // with a toast that depends on network availability.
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

                        // A null JSON body only ends the loading state; a "type" that is false or
                        // missing shows the reload view and the server's msg.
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
     * Kept as a field because onItemClick uses it to title the dialog for the tapped row.
     */
    private ArrayList<String> listSide = new ArrayList<>();

    private void parse(JSONObject object) {
        // Only page 1 clears the cells; any other page would append rows after the existing ones.
        if (page == 1) {
            arrayList.clear();
        }

        JSONArray dataArray = object.optJSONArray("dataArray");
        // One column per record; topCount is this count, because onItemClick divides by it.
        gridView.setNumColumns(dataArray.length());

        topCount = dataArray.length();

        if (dataArray.length() > 0) {

            //时间数组
            ArrayList<Long> listTop = new ArrayList<>();
            int i;

            // Null records add no date label, so the header can end up shorter than the column
            // count.
            for (i = 0; i < dataArray.length(); i++) {
                JSONObject json = dataArray.optJSONObject(i);
                if (json != null) {
                    listTop.add(json.optLong("tice_time", 0));
                }
            }
            addTopView(listTop);

            // Cleared before refilling so repeated refreshes don't add the labels again; the order
            // fixes row j, which reads tice_side entry j.
            listSide.clear();
            listSide.add("头部");
            listSide.add("颈部");
            listSide.add("后方颈部肌肉是否过紧");
            listSide.add("前方颈部肌肉是否过弱");
            listSide.add("胸椎");
            listSide.add("胸部肌肉是否过紧");
            listSide.add("肩胛骨");
            listSide.add("上背肌肉是否过紧");
            listSide.add("腰椎");
            listSide.add("下背部肌肉是否过紧");
            listSide.add("腹部肌肉是否过弱");
            listSide.add("骨盆");
            listSide.add("髋屈肌是否过紧");
            listSide.add("臀部肌肉是否过弱");
            listSide.add("髋关节");
            listSide.add("膝关节");
            listSide.add("踝关节");

            // This is always 17 here, so the grid height below comes to 17 × 101 + 2 = 1719dp.
            int sideCount = listSide.size();
            addSideView(listSide);

            //添加总数据数组
            for (int j = 0; j < sideCount; j++) {
                for (i = 0; i < dataArray.length(); i++) {
                    JSONArray sideArray = dataArray.optJSONObject(i).optJSONArray("tice_side");
                    HashMap<String, String> map = new HashMap<>();
                    // A record needs at least 17 tice_side entries to fill its column; with 16
                    // entries every cell in its column is empty, not just the last. With more than
                    // 17, only the first 17 are used.
                    if (sideArray != null && sideArray.length() > sideCount - 1) {
                        map.put("KEY_OPTION", sideArray.optJSONObject(j).optString("option", ""));
                        map.put("KEY_ADVICE", sideArray.optJSONObject(j).optString("advice", ""));
                    } else {
                        map.put("KEY_OPTION", "");
                        map.put("KEY_ADVICE", "");
                    }
                    arrayList.add(map);
                }
            }

            ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
            layoutParams.height = (int) DimenManager.dp2px(mActivity, sideCount * 101 + 2);
            gridView.setLayoutParams(layoutParams);
            adapter.notifyDataSetChanged();
        } else {
            // With no records the empty view is shown, and the header and side labels from an
            // earlier parse stay in place.
            showEmpty(R.mipmap.ic_message_gray_160x160, "您还未有任何侧面数据~");
        }
    }

    //头部信息
    private void addTopView(ArrayList<Long> list) {
        // Earlier labels are cleared so a refresh does not stack a second set.
        layoutTop.removeAllViewsInLayout();

        //获取屏幕尺寸
        WindowManager windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();

        for (int i = 0; i < list.size(); i++) {
            @SuppressLint("InflateParams") View view = mActivity.getLayoutInflater().inflate(R.layout.layout_top, null);
            TextView textView = (TextView) view.findViewById(R.id.textView);
            // Each label is half of the screen width minus 55dp. For example, a 1080px screen at
            // density 3 gives (1080 − 165) / 2 = 457px.
            textView.setWidth((int) (screenWidth - DimenManager.dp2px(mActivity, 55)) / 2);
            // tice_time is multiplied by 1000, so it is read as seconds.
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

        // topCount, the column count, is above 0 whenever the grid has cells to tap.
        int row = position / topCount;

        // The row must fall within the labels, because it indexes listSide for the dialog title.
        if (listSide != null && listSide.size() > 0 && listSide.size() > row) {
            String msg = "";

            String option = arrayList.get(position).get("KEY_OPTION");
            String advice = arrayList.get(position).get("KEY_ADVICE");

            // Nothing opens when both strings are empty. With an option, the message is the
            // option, a newline, then the advice, which may be blank; without one it is the advice
            // alone.
            if (!TextUtils.isEmpty(option) || !TextUtils.isEmpty(advice)) {
                if (!TextUtils.isEmpty(option)) {
                    msg = option + "\n" + advice;
                } else {
                    msg = advice;
                }

                // The dialog's OK button is given no listener.
                WtfIosDialog.newInstance(mActivity)
                        .setTitle(listSide.get(row))
                        .setMsg(msg)
                        .setOnPositiveListener("OK", null)
                        .show();
            }

        }

    }

}
