/*
 * Lists course categories for a date so the user can pick one, or search instead; both open
 * further screens through ContainerActivity and pass the date along. Each refresh requests
 * getClassActionType, and parse fills mList from action_type_array beneath a header with a search
 * box. The fragment is registered on the Otto event bus from onCreate to onDestroy. While it is
 * registered, update events from AddCourseFragment, or from SearchFragment aimed at this class,
 * raise mCount and show a "+n" badge. On destroy, if mCount is above zero, it posts an update from
 * this class to TabFragment_1.
 */
package com.tellatra.fitness.fragment;

import a.b.c.fragment.AbsRefreshFragment;
import a.b.c.manager.EventManager;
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
import android.widget.TextView;

import com.github.elvitec.header.HeaderManager;
import com.github.elvitec.recycleritemclick.OnRecyclerItemClickListener;
import com.tellatra.fitness.R;
import com.tellatra.fitness.activity.ContainerActivity;
import com.tellatra.fitness.adapter.CourseSortAdapter;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程内容分类
 */

public class CourseSortFragment extends AbsRefreshFragment implements View.OnClickListener {

    private CourseSortAdapter mAdapter;
    private TextView txtCount;
    private ArrayList<HashMap<String, String>> mList = new ArrayList<>();
    /**
     * Counts courses added since the fragment was created. It lives on the fragment rather than
     * the view, so onCreateView reads it to set the badge's visibility when the view is rebuilt.
     */
    private int mCount = 0;


    /**
     * The date is stored as a long and passed unchanged to both the add-course screen and the
     * search screen.
     */
    public static CourseSortFragment newInstance(long date) {
        Bundle bundle = new Bundle();
        bundle.putLong("ARG_DATE", date);
        CourseSortFragment fragment = new CourseSortFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts for the whole life of the fragment, not just its view, and is paired
        // with the unregister call in onDestroy.
        EventManager.get().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_course_sort, container, false);
        new HeaderManager()
                .init(mActivity, mRootView)
                .title("选择课程分类");
        txtCount = (TextView) mRootView.findViewById(R.id.txt_count);
        // The badge stays hidden until at least one course has been added.
        if (mCount == 0) {
            txtCount.setVisibility(View.GONE);
        } else {
            txtCount.setVisibility(View.VISIBLE);
        }
        RecyclerView recyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new CourseSortAdapter(mActivity, mList);
        recyclerView.setAdapter(mAdapter);

        View header = LayoutInflater.from(mActivity).inflate(R.layout.header_course_sort, recyclerView, false);
        // Only the search box inside the header is clickable here; onClick routes it by view id.
        header.findViewById(R.id.fl_search).setOnClickListener(this);
        mAdapter.setHeaderView(header);

        // 分割线
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The header at position 0 gets no gap, and every other row gets a 1dp top offset,
                // as in the course details list.
                if (parent.getChildAdapterPosition(view) != 0) {
                    float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
                    outRect.top = (int) margin;
                }
            }
        });

        recyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(recyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder) {
                // Positions are shifted by one for the header, so position 1 opens the add-course
                // screen for mList.get(0)'s KEY_ID.
                if (viewHolder.getAdapterPosition() > 0) {
                    // The add-course screen gets the category id and the
                    // date from this fragment's arguments.
                    mActivity.startActivity(ContainerActivity.newIntent(mActivity, ContainerActivity.FRAG_COURSE_ADD)
                            .putExtra("ARG_ID", mList.get(viewHolder.getAdapterPosition() - 1).get("KEY_ID"))
                            .putExtra("ARG_DATE", getArguments().getLong("ARG_DATE")));
                }
            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onRefresh() {
        get();
    }


    private void get() {
        // The request carries no parameters besides its action. Failure handling shows the reload
        // state and a toast for either a missing network or a failed request.
        mCall = UrlManager.okHttp(mActivity)
                .path("action/userjson/smart_record.jsp")
                .action("getClassActionType")
                .get(new OkHttpManager.Callback() {
                    @Override
                    public void failure(OkHttpManager.Result result) throws Exception {
                        showReload();
                        refreshComplete();
                        if (result.hasNetwork()) {
                            LogManager.tS(mActivity, R.string.http_request_failure);
                        } else {
                            LogManager.tS(mActivity, R.string.http_not_network);
                        }
                    }

                    @Override
                    public void success(OkHttpManager.Result result) throws Exception {
                        // A true "type" flag passes the whole response to parse. A false flag
                        // shows the server's msg text, and an unparsable body shows the
                        // unknown-error toast; both of these also show the reload state.
                        refreshComplete();
                        hideLoading();
                        JSONObject jsonObject = result.jsonObject(false);
                        if (jsonObject != null) {
                            if (jsonObject.optBoolean("type", false)) {
                                parse(jsonObject);
                            } else {
                                showReload();
                                LogManager.tS(mActivity, jsonObject.optString("msg", ""));
                            }
                        } else {
                            showReload();
                            LogManager.tS(mActivity, R.string.http_unknown);
                        }
                    }
                });
    }


    private void parse(JSONObject jsonObject) {
        // The list is cleared in place because the adapter holds this same list object.
        mList.clear();
        JSONArray jsonArray = jsonObject.optJSONArray("action_type_array");
        if (jsonArray != null) {
            // A non-empty array fills the list and notifies the adapter. An empty array shows the
            // empty-state image and message instead, and a missing array shows the reload state.
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("KEY_ID", jsonArray.optJSONObject(i).optString("action_type_id", ""));
                    map.put("KEY_TYPE_NAME", jsonArray.optJSONObject(i).optString("type_name", ""));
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


    @Override
    public void onClick(View v) {
        // fl_search is the only id handled; the search screen receives the same date as the
        // add-course screen.
        switch (v.getId()) {
            case R.id.fl_search:
                mActivity.startActivity(ContainerActivity.newIntent(mActivity, ContainerActivity.FRAG_SEARCH)
                        .putExtra("ARG_DATE", getArguments().getLong("ARG_DATE")));
                break;
        }
    }

    // Otto
    @Override
    public void onDestroy() {
        // Unregistering comes before the post, so this fragment never receives its own update. The
        // post is sent only when at least one course was added while the fragment was alive.
        super.onDestroy();
        EventManager.get().unregister(this);
        if (mCount > 0) {
            EventManager.get().post(EventManager.newUpdate(CourseSortFragment.class, TabFragment_1.class));
        }
    }

    @Subscribe
    public void eventUpdate(EventManager.Update update) {
        // An update from AddCourseFragment counts whatever its target, while one from
        // SearchFragment counts only if it targets this class. After three adds the badge reads
        // "+3"; once mCount passes 9 the text is no longer updated and stays "+9".
        if (AddCourseFragment.class.equals(update._fromClass) ||
                (SearchFragment.class.equals(update._fromClass) && update._toClass.equals(getClass()))) {
            mCount++;
            txtCount.setVisibility(View.VISIBLE);
            if (mCount == 0) {
                txtCount.setVisibility(View.GONE);
            } else if (mCount <= 9) {
                txtCount.setText("+" + String.valueOf(mCount));
            }
        }
    }

}
