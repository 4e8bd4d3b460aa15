/*
 * Hosts the user's coach list. The outer container fragment builds its container layout and,
 * through reload, shows a ContentFragment given the same arguments. ContentFragment loads coaches
 * page by page into a RecyclerView: onRefresh resets the page counter to 1, more (the adapter's
 * load-more callback) increments it, and both end in get. get passes a successful response to
 * parse, which clears the list only for page 1, appends the coach rows and tells the adapter
 * whether more pages remain. A failed later page rolls the counter back, and an event from the
 * coach detail screen triggers a fresh refresh.
 */
package com.tellatra.fitness.fragment;

import a.b.c.fragment.AbsContainerFragment;
import a.b.c.fragment.AbsRefreshFragment;
import a.b.c.manager.EventManager;
import a.b.c.manager.LogManager;
import a.b.c.manager.MoreManager;
import a.b.c.manager.OkHttpManager;
import a.b.c.manager.UrlManager;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.elvitec.header.HeaderManager;
import com.tellatra.fitness.R;
import com.tellatra.fitness.activity.ContainerActivity;
import com.tellatra.fitness.adapter.MineCoachAdapter;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的教练
 */
public class MineCoachFragment extends AbsContainerFragment {
    /**
     * Creates the container with an empty argument bundle, which reload forwards to the content
     * fragment.
     */
    public static MineCoachFragment newInstance() {
        Bundle args = new Bundle();
        MineCoachFragment fragment = new MineCoachFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.layout_container, container, false);

        // Builds the content while the view is being created, before the superclass call.
        reload();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void reload() {
        // Each call creates a new ContentFragment, so its list and page counter start over.
        showContent(ContentFragment.newInstance(getArguments()));
    }


    /**
     * Paged coach list; it implements the load-more callback, and passes itself to the adapter's
     * constructor as that callback.
     */
    public static class ContentFragment extends AbsRefreshFragment implements MoreManager.MoreCallback {

        private MineCoachAdapter mAdapter;
        /**
         * Rows handed to the adapter; parse appends to it and clears it only on page 1.
         */
        private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();

        /**
         * Empty-state layout, shown by parse when a page brings no rows and none are held.
         */
        private View layoutEmpty;
        /**
         * Current page, starting at 1; set to 1 by onRefresh, raised by more, and lowered again
         * when a later page fails.
         */
        private int page;


        public static ContentFragment newInstance(Bundle args) {
            ContentFragment fragment = new ContentFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Paired with the unregister call in onDestroy.
            EventManager.get().register(this);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mRootView = inflater.inflate(R.layout.fragment_mine_coach, container, false);

            new HeaderManager().init(mActivity, mRootView).title("我的教练");

            RecyclerView recyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
            mAdapter = new MineCoachAdapter(mActivity, mList, this);
            recyclerView.setAdapter(mAdapter);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Gives every row except the first a 1dp top gap, converted from dp with the
                    // screen metrics, so rows are separated with no gap above the list.
                    if (parent.getChildAdapterPosition(view) != 0) {
                        outRect.top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
                    }
                }
            });

            layoutEmpty = mRootView.findViewById(R.id.ll_empty);

            // The bind button opens the container screen's QR code page.
            mRootView.findViewById(R.id.txt_band).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContainerActivity.start(mActivity, ContainerActivity.FRAG_APPOINT_QR_CODE);
                }
            });

            return super.onCreateView(inflater, container, savedInstanceState);
        }



        @Override
        public void onDestroy() {
            super.onDestroy();
            EventManager.get().unregister(this);
        }

        @Override
        public void onRefresh() {
            // Resets to the first page so parse replaces the list rather than appending.
            page = 1;
            get();
        }

        private void get() {
            mCall = UrlManager.okHttp(mActivity)
                    .path("action/userjson/training.jsp")
                    .action("getCoachList")
                    .put("pages", page)
                    .get(new OkHttpManager.Callback() {
                        @Override
                        public void failure(OkHttpManager.Result result) {
                            refreshComplete();
                            // A failed later page rolls the counter back so the next load-more
                            // retries the same page, for example more moves 2 to 3 and failure
                            // sets 2 again; a failed first page shows the reload view instead.
                            if (page > 1) {
                                page--;
                                mAdapter.complete(true);
                            } else {
                                showReload();
                            }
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
                            // A null body ends loading without changing the page or list; a false
                            // type flag rolls back like a failure.
                            JSONObject jsonObject = result.jsonObject(false);
                            if (jsonObject != null) {
                                if (jsonObject.optBoolean("type", false)) {
                                    parse(jsonObject);
                                } else {
                                    if (page > 1) {
                                        page--;
                                        mAdapter.complete(true);
                                    } else {
                                        showReload();
                                    }
                                    LogManager.tS(mActivity, jsonObject.optString("msg"));
                                }
                            }
                        }
                    });
        }

        private void parse(JSONObject jsonObject) {
            if (page == 1) {
                mList.clear();
            }

            // complete gets true while page is below page_size and false from there on, for
            // example with page_size 3 pages 1 and 2 pass true and page 3 passes false; a missing
            // page_size reads as 0 and so passes false.
            if (page < jsonObject.optInt("page_size", 0)) {
                mAdapter.complete(true);
            } else {
                mAdapter.complete(false);
            }

            JSONArray array = jsonObject.optJSONArray("coach_array");
            if (array != null) {
                // An empty array keeps earlier rows, and shows the empty layout only when no
                // earlier page left rows.
                if (array.length() > 0) {
                    JSONObject object;
                    HashMap<String, String> map;
                    for (int i = 0; i < array.length(); i++) {
                        object = array.optJSONObject(i);
                        map = new HashMap<String, String>();
                        // Missing fields become empty strings, except coach_id, which falls back
                        // to 0.
                        map.put("KEY_COACH_ID", object.optString("coach_id", "0"));
                        map.put("KEY_COACH_NAME", object.optString("coach_name", ""));
                        map.put("KEY_COACH_HEADPIC", object.optString("coach_headpic", ""));
                        map.put("KEY_GYM_NAME", object.optString("gym_name", ""));
                        map.put("KEY_GYM_ADDRESS", object.optString("gym_address", ""));
                        map.put("KEY_COACH_MOBILE", object.optString("coach_mobile", ""));
                        // The specialty list is kept as JSON text in the map for the adapter to
                        // parse; a record without specialty_array gets an empty list.
                        map.put("KEY_SPECIALTY_ARRAY", object.optString("specialty_array", "[]"));
                        mList.add(map);
                    }
                    layoutEmpty.setVisibility(View.GONE);
                } else {
                    layoutEmpty.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
                }
                mAdapter.notifyDataSetChanged();
            } else {
                // A response without coach_array leaves the list as it is and shows the reload
                // view.
                showReload();
            }
        }

        @Override
        public void more() {
            // Advances to the next page before fetching; the failure paths in get undo this step.
            page++;
            get();
        }

        @Subscribe
        public void eventUpdate(EventManager.Update update) {
            // Refreshes only for updates sent from CoachDetailFragment to this class; getClass
            // gives the runtime class, so the target must be ContentFragment itself.
            if (update._fromClass.equals(CoachDetailFragment.class) && update._toClass.equals(getClass())) {
                onRefresh();
            }
        }
    }
}
