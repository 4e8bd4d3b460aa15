/*
 * Shows a paged list of messages. An outer container fragment hosts an inner ContentFragment,
 * which requests "gtMyMessageList" with a page number, stores rows in arrayList and shows them in
 * a ListView whose load-more is driven by MoreManager. Page 1 clears the list and later pages
 * append; the server's page_size decides whether another page can be loaded. Tapping a row reports
 * it read through updateMessage, and a success there reloads from page 1. Rows whose is_into is 1
 * also open the validate page with the row map. When the outer fragment is destroyed it posts an
 * update event built with this class and TabFragment_0.ContentFragment.
 */
package com.tellatra.fitness.fragment;

import a.b.c.fragment.AbsContainerFragment;
import a.b.c.fragment.AbsRefreshFragment;
import a.b.c.manager.EventManager;
import a.b.c.manager.LogManager;
import a.b.c.manager.MoreManager;
import a.b.c.manager.OkHttpManager;
import a.b.c.manager.UrlManager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.github.elvitec.header.HeaderManager;
import com.tellatra.fitness.R;
import com.tellatra.fitness.activity.ContainerActivity;
import com.tellatra.fitness.adapter.NewsAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgListFragment extends AbsContainerFragment {

    public static final String ARG_TYPE_NEWS = "ARG_TYPE_NEWS";
    /**
     * ARG_IS_INTO and the coach constants are keys inside each message row map. The whole map is
     * passed as ARG_DATA, so the validate page reads the coach fields through these keys.
     */
    public static final String ARG_IS_INTO = "ARG_IS_INTO";
    /**
     * The coach key strings have no "ARG_" prefix, so readers must use the constants, not the
     * constant names.
     */
    public static final String ARG_COACH_HEARDPIC = "COACH_HEARDPIC";
    public static final String ARG_COACH_NAME = "COACH_NAME";
    public static final String ARG_COACH_SEX = "COACH_SEX";
    public static final String ARG_COACH_AGE = "COACH_AGE";
    public static final String ARG_BOOK_ID = "ARG_BOOK_ID";
    public static final String ARG_COACH_ID = "COACH_ID";


    public static MsgListFragment newInstance() {
        Bundle args = new Bundle();

        MsgListFragment fragment = new MsgListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.layout_container, container, false);

        reload();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void reload() {
        showContent(ContentFragment.newInstance(getArguments()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The event is posted after super.onDestroy, each time this outer fragment is destroyed.
        EventManager.get().post(EventManager.newUpdate(MsgListFragment.class, TabFragment_0.ContentFragment.class));
    }

    public static class ContentFragment extends AbsRefreshFragment implements AdapterView.OnItemClickListener, MoreManager.MoreCallback {

        private ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();

        private NewsAdapter adapter;

        public static ContentFragment newInstance(Bundle args) {
            ContentFragment fragment = new ContentFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mRootView = inflater.inflate(R.layout.layout_header_list, container, false);
            new HeaderManager().init(mActivity, mRootView).title("消息");
            ListView listView = (ListView) mRootView.findViewById(R.id.listView);
            adapter = new NewsAdapter(mActivity, arrayList);

            // moreManager wraps the list before its callback is set. Its load-more requests come
            // back through more().
            moreManager = new MoreManager(listView);

            listView.setAdapter(adapter);
            moreManager.setCallback(this);
            listView.setOnItemClickListener(this);

            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The click position indexes arrayList directly, so the list and the adapter's rows
            // must stay in the same order.
            HashMap<String, String> map = arrayList.get(position);

            // 消息已阅读
            readLog(map.get("KEY_ID"));

            // parse always stores ARG_IS_INTO as "0" or "1", so equals is called on a non-null
            // string. With is_into 1 the row opens the validate page; other rows are only marked
            // read.
            if(map.get(ARG_IS_INTO).equals("1")){
                // The whole row map goes along as the extra, including the coach fields when they
                // were present.
                mActivity.startActivity(ContainerActivity.newIntent(mActivity, ContainerActivity.FRAG_VALIDATE)
                        .putExtra(ContainerActivity.ARG_DATA, map));
            }
        }

        @Override
        public void onRefresh() {
            // Resetting page to 1 makes parse clear the list before it adds the first page again.
            page = 1;
            get();
        }

        /**
         * page is the number sent as "pages". It starts at 1, onRefresh resets it and more()
         * increases it.
         */
        private int page = 1;

        private void get() {
            mCall = UrlManager.okHttp(mActivity)
                    .path("action/userjson/training.jsp").action("gtMyMessageList")
                    .put("pages", page)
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
                            JSONObject obj = result.jsonObject(false);
                            if (obj != null) {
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
            if (page == 1) {
                arrayList.clear();
            }
            // page_size is compared with the current page as the number of pages. On page 1 of 3
            // more pages remain, so complete(true). On page 3, or when page_size is missing and
            // becomes 0, complete(false).
            int page_size = obj.optInt("page_size", 0);
            if (page < page_size) {
                moreManager.complete(true);
            } else {
                moreManager.complete(false);
            }
            JSONArray jsonArray = obj.optJSONArray("message_array");
            if (jsonArray != null) {
                if (jsonArray.length() > 0) {
                    JSONObject object;
                    HashMap<String, String> map;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        object = jsonArray.optJSONObject(i);
                        map = new HashMap<>();
                        map.put("KEY_ID", object.optString("message_id", "0"));
                        map.put("KEY_TITLE", object.optString("title", ""));
                        map.put("KEY_TIME", object.optString("pushtime"));
                        map.put("KEY_CONTENT", object.optString("content"));
                        map.put("KEY_LOOK", object.optString("is_look"));
                        // is_into is read as an int and stored as its string, defaulting to "0".
                        map.put(ARG_IS_INTO, String.valueOf(object.optInt("is_into", 0)));
                        String type = object.optString("type", "0");
                        map.put("KEY_TYPE", type);
                        // Coach fields are copied only when is_into is 1 and coach_json is an
                        // object. Otherwise those keys are absent from the map.
                        if(object.optInt("is_into", 0) == 1){
                            JSONObject extrasObject = object.optJSONObject("coach_json");
                            if(extrasObject != null){
                                map.put(ARG_COACH_ID, extrasObject.optString("coach_id"));
                                map.put(ARG_COACH_AGE, extrasObject.optString("coach_age"));
                                map.put(ARG_COACH_NAME, extrasObject.optString("coach_name"));
                                map.put(ARG_COACH_HEARDPIC, extrasObject.optString("coach_heardpic"));
                                map.put(ARG_COACH_SEX, extrasObject.optString("coach_sex", "0"));
                            }
                        }
                        arrayList.add(map);
                    }
                    // Rows are only ever appended here, so the adapter is notified once after the
                    // whole page is added.
                    adapter.notifyDataSetChanged();
                } else if (arrayList.isEmpty()) {
                    // An empty array brings up the empty state only when no earlier page has rows.
                    showEmpty(R.mipmap.ic_message_gray_160x160, "您还未收到任何消息~");
                }
            } else {
                // A missing message_array is handled like an error, with the reload state,
                // whatever page was asked for.
                showReload();
            }
        }

        /**
         * After the server marks a message as read, the list is re-fetched from page 1 so the read
         * state shows; failures are ignored.
         */
        private void readLog(String mid) {
            // This request's handle replaces whatever handle mCall held before.
            mCall = UrlManager.okHttp(mActivity)
                    .path("action/userjson/training.jsp").action("updateMessage")
                    .put("message_id", mid)
                    .get(new OkHttpManager.Callback() {
                        @Override
                        public void failure(OkHttpManager.Result result) {

                        }

                        @Override
                        public void success(OkHttpManager.Result result) throws Exception {
                            // onRefresh sets page back to 1, so after a message is marked read the
                            // list holds only the first page again.
                            onRefresh();
                        }
                    });
        }

        /**
         * Created in onCreateView. parse uses it to report whether another page exists.
         */
        private MoreManager moreManager;

        @Override
        public void more() {
            // page is raised before the request, so the next call sends the following page and
            // parse appends its rows instead of clearing the list.
            page++;
            get();
        }
    }

}
