/*
 * Shows a list of the user's courses. An outer container fragment hosts an inner ContentFragment,
 * which requests "getMyClassList" from the training endpoint, turns each class object into a
 * string map and shows the maps in a vertical RecyclerView. The adapter and the row click listener
 * both read mList, so parse fills that list in place and then notifies the adapter. Tapping a row
 * opens course details with that row's class id. The header's right button and the txt_band view
 * both open the QR-code page. A failed request or a missing array shows the reload state, and an
 * empty array shows the empty layout.
 */
package com.tellatra.fitness.fragment;

import a.b.c.fragment.AbsContainerFragment;
import a.b.c.fragment.AbsRefreshFragment;
import a.b.c.manager.LogManager;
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
import com.github.elvitec.recycleritemclick.OnRecyclerItemClickListener;
import com.tellatra.fitness.R;
import com.tellatra.fitness.activity.ContainerActivity;
import com.tellatra.fitness.adapter.MineCourseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineCourseFragment extends AbsContainerFragment {

    /**
     * The arguments are an empty Bundle; reload hands the same Bundle on to each new
     * ContentFragment.
     */
    public static MineCourseFragment newInstance() {
        Bundle args = new Bundle();

        MineCourseFragment fragment = new MineCourseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView is set before reload() runs and before the super call, so showContent and the
        // base class both work on the inflated container layout.
        mRootView = inflater.inflate(R.layout.layout_container, container, false);

        reload();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void reload() {
        // Every call builds a new ContentFragment, so a reload starts with a new list and adapter
        // instead of reusing the old ones.
        showContent(ContentFragment.newInstance(getArguments()));
    }

    public static class ContentFragment extends AbsRefreshFragment {

        public static ContentFragment newInstance(Bundle args) {
            ContentFragment fragment = new ContentFragment();
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Created in onCreateView, and parse notifies it after it changes mList.
         */
        private MineCourseAdapter mAdapter;

        /**
         * The adapter gets this exact list instance. parse clears and refills it in place, so
         * giving the field a new list would leave the adapter showing stale rows.
         */
        private ArrayList<HashMap<String, String>> mList = new ArrayList<>();

        /**
         * parse hides this view when the server returns rows and shows it when the returned array
         * is empty.
         */
        private View layoutEmpty;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mRootView = inflater.inflate(R.layout.fragment_mine_course, container, false);
            // The right header button opens the QR-code page. The callback ignores its type
            // argument, so any callback from that button opens the same page.
            new HeaderManager().init(mActivity, mRootView).title("我的课程")
                    .right0(R.mipmap.ic_erweima_white_48x48, "", new HeaderManager.HeaderCallback() {
                        @Override
                        public void callback(int type, HeaderManager headerManager) {
                            ContainerActivity.start(mActivity, ContainerActivity.FRAG_APPOINT_QR_CODE);
                        }
                    });

            RecyclerView recyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
            // 列表适配器
            mAdapter = new MineCourseAdapter(mActivity, mList);
            recyclerView.setAdapter(mAdapter);
            // getAdapterPosition indexes mList directly. The id sent is the string stored under
            // KEY_CLASS_ID, which is "0" when the server left class_id out.
            recyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(recyclerView) {
                @Override
                public void onItemClick(RecyclerView.ViewHolder vh) {
                    mActivity.startActivity(
                            ContainerActivity.newIntent(mActivity, ContainerActivity.FRAG_COURSE_DETAILS)
                                    .putExtra(ContainerActivity.ARG_ID, mList.get(vh.getAdapterPosition()).get("KEY_CLASS_ID")));
                }
            });
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // The first row gets no offset, so the 1dp gap appears only between rows and
                    // never above the list.
                    if (parent.getChildAdapterPosition(view) == 0) {
                        return;
                    }
                    // applyDimension turns 1 dp into pixels, and the int cast drops the fraction.
                    // At density 2.75 the result is 2.75, so the gap is 2 px.
                    outRect.top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
                }
            });
            layoutEmpty = mRootView.findViewById(R.id.ll_empty);
            // Opens the same QR-code page as the header's right button.
            mRootView.findViewById(R.id.txt_band).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContainerActivity.start(mActivity, ContainerActivity.FRAG_APPOINT_QR_CODE);

                }
            });

            return super.onCreateView(inflater, container, savedInstanceState);
        }

        /**
         * A refresh always reloads the whole list. This screen has no paging.
         */
        @Override
        public void onRefresh() {
            get();
        }

        private void get() {
            // The request handle is kept in mCall, the field the base fragment provides.
            mCall = UrlManager.okHttp(mActivity)
                    .path("action/userjson/training.jsp").action("getMyClassList")
                    .get(new OkHttpManager.Callback() {
                        @Override
                        public void failure(OkHttpManager.Result result) {
                            // refreshComplete runs on both the failure and success paths, so the
                            // pull-to-refresh indicator stops either way.
                            refreshComplete();
                            showReload();
                            // hasNetwork decides which message is shown: a general request
                            // failure, or no network.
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
                            // If the body does not parse to an object, obj is null and nothing
                            // else happens. Loading is already hidden and the list keeps its old
                            // rows.
                            JSONObject obj = result.jsonObject(false);
                            if (obj != null) {
                                // When "type" is false or missing, the response counts as rejected
                                // and the server's "msg" is shown as a toast.
                                if (obj.optBoolean("type", false)) {
                                    parse(obj);
                                } else {
                                    showReload();
                                    LogManager.tS(mActivity, obj.optString("msg"));
                                }
                            }
                        }
                    });
        }

        private void parse(JSONObject obj) {
            // Each response replaces the whole list, because this screen always loads everything
            // at once.
            mList.clear();
            JSONArray jsonArray = obj.optJSONArray("class_array");
            if (jsonArray != null) {
                if (jsonArray.length() > 0) {
                    JSONObject object;
                    HashMap<String, String> map;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        object = jsonArray.optJSONObject(i);
                        map = new HashMap<>();
                        // Defaults keep every key present in each row: "0" for numeric fields and
                        // "" for text fields. The click listener reads KEY_CLASS_ID.
                        map.put("KEY_CLASS_ID", object.optString("class_id", "0"));
                        map.put("KEY_CLASS_NAME", object.optString("class_name", ""));
                        map.put("KEY_FITNESS_TIME", object.optString("fitness_time", "0"));
                        map.put("KEY_CLASS_REAMRK", object.optString("class_remark", ""));
                        map.put("KEY_CLASS_PIC", object.optString("class_pic", ""));
                        mList.add(map);
                    }
                    layoutEmpty.setVisibility(View.GONE);
                } else {
                    layoutEmpty.setVisibility(View.VISIBLE);
                }
                // The adapter is notified even when the array is empty, so rows removed by clear()
                // disappear from the screen.
                mAdapter.notifyDataSetChanged();

                System.out.println("ContentFragment.parse " + mAdapter.getItemCount());
            } else {
                // A missing class_array is handled like an error, with the reload state, not the
                // empty layout.
                showReload();
            }
        }
    }

}
