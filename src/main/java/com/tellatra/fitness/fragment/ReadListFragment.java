/*
 * Shows a paged list of recommended reading fetched from the server. The outer fragment is a
 * container whose reload installs a ContentFragment and passes on its own arguments.
 * ContentFragment keeps a page counter and a list that it shares with its adapter. onRefresh
 * resets to page 1 and more advances the page; both call get, whose success callback hands the
 * JSON to parse. parse clears the list only on page 1, appends rows and tells MoreManager whether
 * another page exists. Tapping a row opens that row's URL in WebpageView.
 */
package com.tellatra.fitness.fragment;

import a.b.c.fragment.AbsContainerFragment;
import a.b.c.fragment.AbsRefreshFragment;
import a.b.c.manager.LogManager;
import a.b.c.manager.MoreManager;
import a.b.c.manager.OkHttpManager;
import a.b.c.manager.UrlManager;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.github.elvitec.header.HeaderManager;
import com.tellatra.fitness.R;
import com.tellatra.fitness.activity.WebpageView;
import com.tellatra.fitness.adapter.ReadAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadListFragment extends AbsContainerFragment {

    public static ReadListFragment newInstance() {

        Bundle args = new Bundle();

        ReadListFragment fragment = new ReadListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.layout_container, container, false);
        // The content fragment is installed as soon as the container layout is inflated.
        reload();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void reload() {
        // Each call builds a new ContentFragment, so its list and page counter start over.
        showContent(ContentFragment.newInstance(getArguments()));
    }


    public static class ContentFragment extends AbsRefreshFragment
            implements AdapterView.OnItemClickListener, MoreManager.MoreCallback {
        /**
         * Backing list shared by three parts: parse fills it, the adapter renders it, and
         * onItemClick reads it by position. Each map uses the KEY_ID, KEY_TITLE, KEY_TIME, KEY_PIC
         * and KEY_URL keys.
         */
        private ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
        private ReadAdapter adapter;
        private MoreManager moreManager;
        /**
         * Page number starting at 1. onRefresh resets it, more increments it, and parse uses it to
         * decide whether to clear the list.
         */
        private int page = 1;

        public static ContentFragment newInstance(Bundle args) {
            ContentFragment fragment = new ContentFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mRootView = inflater.inflate(R.layout.layout_header_list, container, false);
            (new HeaderManager())
                    .init(mActivity, mRootView)
                    .title("推荐阅读");
            ListView listView = (ListView) mRootView.findViewById(R.id.listView);
            adapter = new ReadAdapter(mActivity, arrayList);
            moreManager = new MoreManager(listView);
            listView.setAdapter(adapter);
            // MoreManager reports back to this fragment through the callback. parse tells it
            // through complete whether another page can be loaded.
            moreManager.setCallback(this);
            listView.setOnItemClickListener(this);
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes arrayList directly, so the adapter's rows must stay in the same
            // order as the list.
            HashMap<String, String> hashMap = arrayList.get(position);
            Intent intent = new Intent(mActivity, WebpageView.class);
            intent.putExtra("EXTRA_URL", hashMap.get("KEY_URL"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        @Override
        public void onRefresh() {
            page = 1;
            get();
        }

        private void get() {
            // Sends the current page as "pages". Both callbacks end the refresh before doing
            // anything else.
            mCall = UrlManager.okHttp(mActivity)
                    .path("action/userjson/training.jsp")
                    .action("getTuijianList")
                    .put("pages", page)
                    .get(new OkHttpManager.Callback() {
                        @Override
                        public void failure(OkHttpManager.Result result) {
                            refreshComplete();
                            // A failed request shows the reload view along with the toast.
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
                            // The loading view is hidden before parsing. If the body gives no JSON
                            // object, nothing else is shown.
                            hideLoading();
                            JSONObject object = result.jsonObject(false);
                            if (object != null) {
                                if (object.optBoolean("type", false)) {
                                    parse(object);
                                } else {
                                    // When "type" is false, the reload view is shown along with
                                    // the server's "msg".
                                    showReload();
                                    LogManager.tS(mActivity, object.optString("msg"));
                                }
                            }
                        }
                    });
        }

        private void parse(JSONObject object) {
            // Only page 1 clears the list, so later pages are appended to the rows already loaded.
            if (page == 1) {
                arrayList.clear();
            }
            // More pages remain while page is below "pagesize". For example, with pagesize 3,
            // pages 1 and 2 call complete(true) and page 3 calls complete(false). A missing
            // "pagesize" reads as 0, which always gives complete(false).
            if (page < object.optInt("pagesize", 0)) {
                moreManager.complete(true);
            } else {
                moreManager.complete(false);
            }

            JSONArray array = object.optJSONArray("newsArray");
            // A missing "newsArray" shows the reload view, and an empty one shows the empty
            // placeholder instead of adding rows.
            if (array != null) {
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.optJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        // A missing id is stored as "0" and a missing title as "". The other
                        // fields fall back to optString's empty default.
                        map.put("KEY_ID",
                                jsonObject.optString("id", "0"));
                        map.put("KEY_TITLE",
                                jsonObject.optString("newstitle", ""));
                        map.put("KEY_TIME",
                                jsonObject.optString("addtime"));
                        map.put("KEY_PIC",
                                jsonObject.optString("bigfile"));
                        map.put("KEY_URL",
                                jsonObject.optString("url"));
                        arrayList.add(map);
                    }
                    // The adapter is notified once, after the whole batch has been added.
                    adapter.notifyDataSetChanged();
                } else {
                    showEmpty(R.mipmap.ic_message_gray_160x160, "没有推荐内容~");
                }
            } else {
                showReload();
            }
        }

        @Override
        public void more() {
            // The page is advanced before the request, so get asks for the next page and parse
            // appends it without clearing.
            page++;
            get();
        }
    }
}
