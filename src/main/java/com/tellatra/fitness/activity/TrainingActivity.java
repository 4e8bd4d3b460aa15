/*
 * Paged list of free training classes. onCreate builds the RecyclerView with a TrainingAdapter
 * over mList and a MoreManager footer, then requests page 1. Each load-more callback increments
 * page and requests again. A successful response is parsed into string maps that are appended to
 * mList, or replace it on page 1, and tapping a row opens the exercise details in
 * ContainerActivity with that row's id.
 */
package com.tellatra.fitness.activity;

import a.b.c.activity.BaseActivity;
import a.b.c.manager.LogManager;
import a.b.c.manager.OkHttpManager;
import a.b.c.manager.UrlManager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.github.elvitec.header.HeaderManager;
import com.github.elvitec.recycleradapter.MoreManager;
import com.tellatra.fitness.R;
import com.tellatra.fitness.adapter.TrainingAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 免费训练课程列表, 点击进入锻炼详情
 */
public class TrainingActivity extends BaseActivity implements MoreManager.OnLoadMoreListener {

    /**
     * Shared with the adapter by reference; parse changes it and then notifies the adapter.
     */
    private ArrayList<HashMap<String, String>> mList = new ArrayList<>();
    private TrainingAdapter mAdapter;
    private MoreManager moreManager;
    /**
     * One-based page number sent as pages; it is increased before each load-more request.
     */
    private int page = 1;

    public static void start(Context context) {
        context.startActivity(new Intent(context, TrainingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_training);
        new HeaderManager().init(mActivity).title("免费训练");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        moreManager = new MoreManager(recyclerView);
        moreManager.setOnLoadMoreListener(this);
        mAdapter = new TrainingAdapter(mActivity, mList);
        mAdapter.setmOnItemClickListener(new TrainingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The click position is used directly as the mList index to look up the row's id.
                startActivity(ContainerActivity.newIntent(mActivity, ContainerActivity.FRAG_EXERCISE_DETAILS)
                        .putExtra(ContainerActivity.ARG_ID, mList.get(position).get(TrainingAdapter.KEY_ID)));
            }
        });
        mAdapter.addFooter(moreManager.getView());
        recyclerView.setAdapter(mAdapter);
        get();
    }

    @Override
    public void onLoadMore() {
        // page advances before the request is sent, so the request asks for the next page.
        page++;
        get();
    }

    private void get() {
        mCall = UrlManager.okHttp(mActivity)
                .path("action/userjson/training.jsp")
                .action("getFreeClassList")
                .put("pages", page)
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
                        if (object == null) {
                            LogManager.tS(mActivity, R.string.http_unknown);
                        } else if (object.optBoolean("type", false)) {
                            parse(object);
                        } else {
                            LogManager.tS(mActivity, object.optString("msg", ""));
                        }
                    }
                });
    }

    private void parse(JSONObject object) {
        // Page 1 replaces the list; later pages append to it.
        if (page == 1) {
            mList.clear();
        }
        // page_size is compared with the current page as a page count. With page_size 3, pages 1
        // and 2 keep loading enabled and page 3 turns it off; a missing field gives 0 and stops
        // loading.
        moreManager.setHasMore(page < object.optInt("page_size", 0));
        JSONArray array = object.optJSONArray("class_array");
        // A missing class_array adds nothing, but the adapter is still notified.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            HashMap<String, String> map = new HashMap<>();
            map.put(TrainingAdapter.KEY_ID, obj.optString("id", ""));
            map.put(TrainingAdapter.KEY_CLASS_PIC, obj.optString("class_pic", ""));
            map.put(TrainingAdapter.KEY_CLASS_NAME, obj.optString("class_name", ""));
            map.put(TrainingAdapter.KEY_CLASS_SHORT, obj.optString("class_short", ""));
            // Missing text fields default to "" and counts default to "0", so these keys never map
            // to null.
            map.put(TrainingAdapter.KEY_PROJECT_NUM, obj.optString("project_num", "0"));
            map.put(TrainingAdapter.KEY_KCAL, obj.optString("kcal", "0"));
            mList.add(map);
        }
        mAdapter.notifyDataSetChanged();
    }
}
