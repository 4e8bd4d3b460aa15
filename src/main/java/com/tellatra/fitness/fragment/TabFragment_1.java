/*
 * Shows one day's fitness records: it fetches the selected date's entries from the server and
 * fills a list, a header with the day's note, time and up to three pictures, and a six-value radar
 * chart. onCreate registers for update events, onCreateView wires the views and calls get(), and
 * get() hands a successful reply to parse(), which rebuilds all of these at once. Date picks,
 * swipe-to-refresh, the retry action and update events from the course-sorting screen or
 * FriendsCircleActivity all call get() again. A long press deletes a row through delData(), which
 * reloads with get() on success.
 */
package com.tellatra.fitness.fragment;

import a.b.c.User;
import a.b.c.fragment.BaseFragment;
import a.b.c.manager.DateManager;
import a.b.c.manager.DialogManager;
import a.b.c.manager.EventManager;
import a.b.c.manager.LogManager;
import a.b.c.manager.OkHttpManager;
import a.b.c.manager.UrlManager;
import a.b.c.widget.WtfIosDialog;
import a.xi.ba.datepicker.DatePicker;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.elvitec.header.HeaderManager;
import com.github.elvitec.recycleritemclick.OnRecyclerItemLongClickListener;
import com.github.elvitec.widget.MultiStateView;
import com.tellatra.fitness.R;
import com.tellatra.fitness.activity.ContainerActivity;
import com.tellatra.fitness.activity.FriendsCircleActivity;
import com.tellatra.fitness.activity.ImageShowerActivity;
import com.tellatra.fitness.adapter.Tab1Adapter;
import com.tellatra.fitness.handler.RadarChartHandler;
import com.lorrorix.umengsocialize.UMSocial;
import com.squareup.otto.Subscribe;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @describe 首页-健身运动记录
 */

public class TabFragment_1 extends BaseFragment implements View.OnClickListener, DatePicker.OnDateSelectedListener {

    /**
     * Created in onCreateView around the layout's RadarChart; parse() feeds it six values per
     * reply.
     */
    private RadarChartHandler radarChartHandler;

    private TextView txtDate;
    /**
     * Static, so it is shared by every instance of this fragment; onDestroy sets it to null, which
     * is why each use checks for null first.
     */
    private static DatePicker datePicker;
    /**
     * Milliseconds of the day being shown. It starts at midnight of today, because the current
     * time is formatted as yyyy-MM-dd and parsed back, so 14:30 becomes 00:00 of the same day. The
     * request, the share link and the add-course screen all read it, and the first two divide it
     * by 1000 to get seconds.
     */
    private long selectorDate;
    private MultiStateView mMultiStateView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayoutManager mManager;
    private RecyclerView mRecyclerView;
    /**
     * parse() clears and refills this same instance, which was also passed to Tab1Adapter. Row i
     * of the list is adapter position i + 1 because of the header.
     */
    private ArrayList<HashMap<String, String>> mList = new ArrayList<>();
    private Tab1Adapter mAdapter;
    private ProgressDialog dialog;

    private TextView tvTime,tvContent;
    private LinearLayout llPic;
    private ImageView ivImg1,ivImg2,ivImg3;

    /**
     * The arguments bundle is empty; the fragment reads no arguments.
     */
    public static TabFragment_1 newInstance() {
        Bundle args = new Bundle();
        TabFragment_1 fragment = new TabFragment_1();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so eventUpdate receives posts for the whole
        // life of the fragment and not just while its view exists.
        EventManager.get().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_tab_1, container, false);
        new HeaderManager().init(mActivity, mRootView)
                .invisible(100)
                .right0(R.mipmap.ic_share_white_48x48, "", new HeaderManager.HeaderCallback() {
                    @Override
                    public void callback(int viewType, HeaderManager headerManager) {
                        ShareContent content = new ShareContent();
                        content.mTitle = getString(R.string.app_name);
                        content.mText = "你可以把健康随身携带，来一次随身旅行，开启健身之旅。";
                        // The shared link carries the current user's id and the shown day in
                        // seconds, so it points at whatever date is selected when the share button
                        // is pressed.
                        content.mTargetUrl = "http://www.records.example:80/share/member_share/share_record.jsp?userid=" + new User(mActivity).userId + "&record_date=" + (selectorDate / 1000);
                        content.mMedia = new UMImage(mActivity, R.mipmap.ic_launcher);
                        UMSocial.showShareBoard(mActivity, content, null);
                    }
                });

        txtDate = (TextView) mRootView.findViewById(R.id.txt_date);
        txtDate.setOnClickListener(this);

        mRootView.findViewById(R.id.fab).setOnClickListener(this);

        //默认当前时间
        selectorDate = DateManager.timestamp(DateManager.string(System.currentTimeMillis(), "yyyy-MM-dd"), "yyyy-MM-dd");

        datePicker = (DatePicker) mRootView.findViewById(R.id.datePicker);
        if (datePicker != null) {
            datePicker.setOnDateSelectedListener(this);
        }

        // Emptied before the adapter is built, so a recreated view does not show rows from an
        // earlier load before get() returns.
        mList.clear();
        mMultiStateView = (MultiStateView) mRootView.findViewById(R.id.ms903);
        // The state view's action calls get() again. This is how the reload state shown after a
        // failed or rejected request lets the user retry.
        mMultiStateView.setOnActionListener(new MultiStateView.OnActionListener() {
            @Override
            public void onAction(View view) {
                get();
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                get();
            }
        });

        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
        mManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mManager);

        mAdapter = new Tab1Adapter(mActivity, mList);

        LayoutInflater layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = layoutInflater.inflate(R.layout.fragment_tab_1_header, null);
        tvContent = headerView.findViewById(R.id.tv_content);
        llPic = headerView.findViewById(R.id.ll_pic);
        ivImg1 = headerView.findViewById(R.id.iv_img1);
        ivImg2 = headerView.findViewById(R.id.iv_img2);
        ivImg3 = headerView.findViewById(R.id.iv_img3);
        tvTime = headerView.findViewById(R.id.tv_time);
        // The header holds the day's note and pictures. parse() writes into it through the fields
        // kept above, not through the adapter.
        mAdapter.addHeader(headerView);

        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setBackgroundColor(Color.WHITE);

        mRecyclerView.addOnItemTouchListener(new OnRecyclerItemLongClickListener(mRecyclerView) {
            @Override
            public void onItemLongClick(final RecyclerView.ViewHolder viewHolder) {
                // Position 0 is the header view added through addHeader, which holds the day's
                // note and pictures and has no entry in mList, so it cannot be deleted; -1 means
                // the list is changing.
                if (viewHolder.getAdapterPosition() <= 0) return;
                // position 0 is the header, so list items are shifted by one; the id is taken now,
                // as a reload while the dialog is open moves or drops this row
                final String id = mList.get(viewHolder.getAdapterPosition() - 1).get("KEY_ID");
                // The delete request runs only if the user confirms; cancelling does nothing.
                WtfIosDialog.newInstance(mActivity)
                        .setMsg("是否删除此数据？")
                        .setOnPositiveListener("确定", new WtfIosDialog.OnPositiveListener() {
                            @Override
                            public void onPositive(Dialog dialog, View v) {
                                delData(id);
                            }
                        })
                        .setOnNegativeListener("取消", null)
                        .show();
            }
        });

        // The chart handler is created before get() is called, because parse() uses
        // radarChartHandler as soon as a reply arrives.
        RadarChart mChart = (RadarChart) mRootView.findViewById(R.id.chart);
        radarChartHandler = new RadarChartHandler(mChart);
        radarChartHandler.init();

        get();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Two views use this listener: the date label toggles the picker, and the floating button
        // opens the add menu.
        switch (v.getId()) {
            case R.id.txt_date:
                // The picker may be null if the layout has no view with that id or after onDestroy
                // has cleared the static field.
                if (datePicker != null) {
                    if (!datePicker.isShowing()) {
                        datePicker.show();
                    } else {
                        datePicker.dismiss();
                    }
                }
                break;

            case R.id.fab:

                new AlertDialog.Builder(mActivity, R.style.AlertDialogTheme)
                        .setTitle("请选择")
                        .setItems(R.array.modify_add_array, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Item 0 opens FriendsCircleActivity. Item 1 opens the
                                // course-sorting screen with the shown day, still in milliseconds,
                                // as ARG_DATE. Each of these sources is checked in eventUpdate,
                                // which reloads when it gets an update aimed at this class.
                                switch (which) {
                                    case 0:
                                        FriendsCircleActivity.start(mActivity);
                                        break;

                                    case 1:
                                        mActivity.startActivity(ContainerActivity.newIntent(mActivity, ContainerActivity.FRAG_COURSE_SORT).putExtra("ARG_DATE", selectorDate));
                                        break;
                                }
                            }
                        })
                        .create()
                        .show();

                break;
        }
    }

    @Override
    public void onDateSelected(long time) {
        // The label shows "今天" instead of the date when the picked day is today, compared by the
        // yyyy-MM-dd text. Any other day shows as that text.
        String date = DateManager.string(time, "yyyy-MM-dd");
        if (date.equals(DateManager.string(System.currentTimeMillis(), "yyyy-MM-dd")))
            date = "今天";
        txtDate.setText(date);
        // The time is stored as given, without being cut to midnight. get() divides it by 1000 to
        // send seconds.
        selectorDate = time;
        get();
    }

    /**
     * Loads the records for selectorDate. The spinner on mMultiStateView is shown only when the
     * pull-to-refresh indicator is not already showing, so a swipe does not display two loading
     * indicators. The timestamp is sent in seconds.
     */
    private void get() {
        if (!mSwipeRefreshLayout.isRefreshing()) mMultiStateView.loading();
        // The call is kept in mCall, replacing any call stored there before. Each outcome below
        // stops the refresh indicator, so a swipe never stays spinning.
        mCall = UrlManager.okHttp(mActivity)
                .path("action/userjson/smart_record.jsp")
                .action("getDataByDate")
                .put("getStamp", selectorDate / 1000)
                .get(new OkHttpManager.Callback() {
                    @Override
                    public void failure(OkHttpManager.Result result) throws Exception {
                        // The toast tells "no network" apart from a server or request failure.
                        // Both then show the reload state so the user can retry.
                        if (result.hasNetwork()) {
                            LogManager.tS(mActivity, R.string.http_request_failure);
                        } else {
                            LogManager.tS(mActivity, R.string.http_not_network);
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                        mMultiStateView.reload();
                    }

                    @Override
                    public void success(OkHttpManager.Result result) throws Exception {
                        mSwipeRefreshLayout.setRefreshing(false);
                        // A reply counts as successful only if it parses as a JSON object whose
                        // boolean "type" is true. Otherwise the "msg" text, or a generic
                        // unknown-error string when there is no object, is shown with the reload
                        // state.
                        JSONObject object = result.jsonObject(false);
                        if (object != null) {
                            if (object.optBoolean("type" ,false)) {
                                mMultiStateView.dismiss();
                                parse(object);
                            } else {
                                mMultiStateView.reload();
                                LogManager.tS(mActivity, object.optString("msg", ""));
                            }
                        } else {
                            mMultiStateView.reload();
                            LogManager.tS(mActivity, R.string.http_unknown);
                        }
                    }
                });
    }

    /**
     * Rebuilds the list, the header note, the pictures and the radar chart from one
     * "getDataByDate" reply. A missing "picJson" or "fitness_type_json" counts as an empty one.
     */
    private void parse(JSONObject object) {
        // Rows are replaced, not appended, so each reply shows exactly that day's entries.
        mList.clear();

        JSONArray array = object.optJSONArray("data_array");
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                HashMap<String, String> map = new HashMap<>();
                // Each field falls back to "" when absent, so the adapter always finds all five
                // keys in every row. KEY_ID is what a long press later sends to delData().
                map.put("KEY_ID", array.optJSONObject(i).optString("data_id", ""));
                map.put("KEY_FITNESS_NAME", array.optJSONObject(i).optString("fitness_name", ""));
                map.put("KEY_TIME_VALUE", array.optJSONObject(i).optString("time_value", ""));
                map.put("KEY_DATA_VALUE", array.optJSONObject(i).optString("data_value", ""));
                map.put("KEY_UNIT_TYPE", array.optJSONObject(i).optString("unit_type", ""));
                mList.add(map);
            }
        }

        mAdapter.notifyDataSetChanged();

        JSONObject picJson=object.optJSONObject("picJson");
        if (picJson == null) picJson = new JSONObject();
        // optString gives "" for a missing remark, so the note is blank rather than showing a
        // placeholder. The empty-state check below reads this text back.
        tvContent.setText(""+picJson.optString("remark"));
        // create_time is in seconds, so it is multiplied by 1000 before formatting; 0 means "not
        // set" and hides tvTime.
        tvTime.setVisibility(View.GONE);
        if (picJson.optLong("create_time",0)!=0){
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(""+DateManager.string(picJson.optLong("create_time",0)*1000, "HH:mm"));
        }
        // Three cases are handled: with no "pic_array" the picture row is hidden. With an empty
        // array the row stays visible but all three images are hidden. Otherwise up to the first
        // three pictures are shown.
        final JSONArray picJsonArray=picJson.optJSONArray("pic_array");
        ivImg1.setVisibility(View.GONE);
        ivImg2.setVisibility(View.GONE);
        ivImg3.setVisibility(View.GONE);
        if (picJsonArray!=null){
            llPic.setVisibility(View.VISIBLE);
            if (picJsonArray.length()>0){
                final ArrayList<String> imgArr=new ArrayList<>();
                for (int i=0;i<picJsonArray.length();i++){
                    // Every entry is collected, including any beyond the third, so the full-screen
                    // viewer can page through all of them even though only three thumbnails exist.
                    imgArr.add(String.valueOf(picJsonArray.opt(i)));
                    // The index picks the thumbnail slot. Indexes 3 and above match no case and
                    // get no thumbnail.
                    switch (i){
                        case 0:
                            ivImg1.setVisibility(View.VISIBLE);
                            Glide.with(mActivity)
                                    .load(picJsonArray.opt(i))
                                    .error(R.mipmap.ic_tianjia_gray_204x204)
                                    .into(ivImg1);
                            break;
                        case 1:
                            ivImg2.setVisibility(View.VISIBLE);
                            Glide.with(mActivity)
                                    .load(picJsonArray.opt(i))
                                    .error(R.mipmap.ic_tianjia_gray_204x204)
                                    .into(ivImg2);
                            break;
                        case 2:
                            ivImg3.setVisibility(View.VISIBLE);
                            Glide.with(mActivity)
                                    .load(picJsonArray.opt(i))
                                    .error(R.mipmap.ic_tianjia_gray_204x204)
                                    .into(ivImg3);
                            break;

                    }
                }
                // Each thumbnail opens ImageShowerActivity with the whole list and its own slot as
                // the start position, so tapping the second one starts at entry 1. These listeners
                // are set only when the array has entries.
                ivImg1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent =  new Intent(mActivity, ImageShowerActivity.class);
                        intent.putExtra("extra_images",imgArr);
                        intent.putExtra("extra_pos",0);
                        startActivity(intent);
                    }
                });
                ivImg2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent =  new Intent(mActivity, ImageShowerActivity.class);
                        intent.putExtra("extra_images",imgArr);
                        intent.putExtra("extra_pos",1);
                        startActivity(intent);
                    }
                });
                ivImg3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent =  new Intent(mActivity, ImageShowerActivity.class);
                        intent.putExtra("extra_images",imgArr);
                        intent.putExtra("extra_pos",2);
                        startActivity(intent);
                    }
                });
            }
        }else {
            llPic.setVisibility(View.GONE);
        }


        // The chart always gets exactly six values, read from keys fitness_type1 through
        // fitness_type6, each 0 when missing. A reply without "fitness_type_json" therefore draws
        // an all-zero chart.
        ArrayList<Integer> list = new ArrayList<>();

        JSONObject fitnessJson = object.optJSONObject("fitness_type_json");
        if (fitnessJson == null) fitnessJson = new JSONObject();
        for (int i = 1; i <= 6; i++) {
            list.add(fitnessJson.optInt("fitness_type" + i, 0));
        }
        radarChartHandler.setData(list);

        // The "no records" state is shown only when both arrays are present and empty and the note
        // is blank. If either array is missing from the reply, the empty state is not shown.
        if (array!=null && picJsonArray!=null&&array.length()<1&&picJsonArray.length()<1&&TextUtils.isEmpty(tvContent.getText().toString().trim())){
            mMultiStateView.custom(getResources().getDrawable(R.mipmap.ic_message_gray_160x160),
                    "暂无运动记录哟","");
        }
        mAdapter.notifyDataSetChanged();
    }

    private void delData(String id) {
        // The progress dialog is kept in a field so that both callbacks can dismiss it; each first
        // checks that it is still showing.
        dialog = DialogManager.showProgressDialog(mActivity, "正在删除数据...");
        DialogManager.setDialogOnBackKey(dialog, null);
        mCall = UrlManager.okHttp(mActivity)
                .path("action/userjson/smart_record.jsp")
                .action("delData")
                .put("data_id", id)
                .get(new OkHttpManager.Callback() {
                    @Override
                    public void failure(OkHttpManager.Result result) throws Exception {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        if (result.hasNetwork()) {
                            LogManager.tS(mActivity, R.string.http_request_failure);
                        } else {
                            LogManager.tS(mActivity, R.string.http_not_network);
                        }
                    }

                    @Override
                    public void success(OkHttpManager.Result result) throws Exception {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        JSONObject object = result.jsonObject(false);
                        if (object != null) {
                            // Only a confirmed delete reloads the day. The list keeps the row
                            // until the new reply arrives, and that reply also updates the header
                            // and the chart.
                            if (object.optBoolean("type" ,false)) {
                                get();
                            }
                            // The server's "msg" is shown for both success and refusal, and it may
                            // be empty.
                            LogManager.tS(mActivity, object.optString("msg", ""));
                        } else {
                            LogManager.tS(mActivity, R.string.http_unknown);
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventManager.get().unregister(this);
        // Clearing the static picker here keeps a later instance's null checks meaningful until
        // its own onCreateView assigns a new one.
        datePicker = null;
    }

    @Subscribe
    public void eventUpdate(EventManager.Update eventUpdate) {
        // Both checks need the event to be aimed at this exact class. If both sources matched,
        // get() would run twice, but one event has only one _fromClass.
        if (CourseSortFragment.class.equals(eventUpdate._fromClass)
                && eventUpdate._toClass.equals(this.getClass())) {
            get();
        }
        if (FriendsCircleActivity.class.equals(eventUpdate._fromClass)
                && eventUpdate._toClass.equals(this.getClass())) {
            get();
        }
    }
}
