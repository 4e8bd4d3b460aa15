/*
 * Runs the home tab. The outer fragment only hosts a ContentFragment, handing it its own arguments
 * on every reload. ContentFragment builds a header bar with scan, message and coach buttons, and a
 * list whose first row is a fixed header view and whose other rows are recommendations. A refresh
 * fetches the training index, and parse rebuilds the rows and the unread-message dot from the
 * reply. A scanned QR code comes back through onActivityResult. It is then sent to one of two
 * check-in endpoints, or opened as a web page if it is not JSON. ContentFragment stays registered
 * on the event bus from onCreate to onDestroy, so an update event from MsgListFragment can trigger
 * a refresh.
 */
package com.tellatra.fitness.fragment;

import a.b.c.fragment.AbsContainerFragment;
import a.b.c.fragment.AbsRefreshFragment;
import a.b.c.manager.EventManager;
import a.b.c.manager.LogManager;
import a.b.c.manager.OkHttpManager;
import a.b.c.manager.UrlManager;
import a.b.c.zxing.activity.CaptureActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.elvitec.header.HeaderManager;
import com.github.elvitec.recycleritemclick.OnRecyclerItemClickListener;
import com.tellatra.fitness.R;
import com.tellatra.fitness.activity.ContainerActivity;
import com.tellatra.fitness.activity.TrainingActivity;
import com.tellatra.fitness.activity.WebpageView;
import com.tellatra.fitness.adapter.Tab0Adapter;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class TabFragment_0 extends AbsContainerFragment {

    public static TabFragment_0 newInstance() {
        Bundle args = new Bundle();
        TabFragment_0 fragment = new TabFragment_0();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.layout_container, container, false);
        reload();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void reload() {
        // A new ContentFragment is built on each reload, so nothing from a previous instance is
        // carried over.
        showContent(ContentFragment.newInstance(getArguments()));
    }

    public static class ContentFragment extends AbsRefreshFragment implements View.OnClickListener {
        /**
         * Request code that the scan button passes when it starts the capture screen;
         * onActivityResult only handles results carrying this code.
         */
        private static final int REQ_CAPTURE = 0;
        private RecyclerView recyclerView;
        private Tab0Adapter mAdapter;
        /**
         * Backing list shared with the adapter. Row n of it sits at adapter position n+1, because
         * position 0 is the header view.
         */
        private ArrayList<HashMap<String, String>> mList = new ArrayList<>();
        private HeaderManager headerManager;
        private ImageView image;

        public static ContentFragment newInstance(Bundle args) {
            ContentFragment fragment = new ContentFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Registered here and unregistered in onDestroy, so eventUpdate can fire while the
            // view is not shown.
            EventManager.get().register(this);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mRootView = inflater.inflate(R.layout.fragment_tab_0, container, false);
            headerManager = new HeaderManager()
                    .init(mActivity, mRootView)
                    .title("GymHub")
                    .left0(R.mipmap.ic_saomiao_white_48x48, "", new HeaderManager.HeaderCallback() {
                        @Override
                        public void callback(int viewType, HeaderManager headerManager) {
                            // Started for result from this fragment, so the scanned text arrives
                            // in this fragment's onActivityResult.
                            CaptureActivity.startForResult(ContentFragment.this, REQ_CAPTURE, "提示：将学员二维码放入框内，扫描并绑定学员");

                        }
                    }).right1(R.mipmap.ic_message_white_48x48, "", new HeaderManager.HeaderCallback() {
                        @Override
                        public void callback(int viewType, HeaderManager headerManager) {
                            ContainerActivity.start(mActivity, ContainerActivity.FRAG_MSG);
                        }
                    }).right0(R.mipmap.ic_jiaolian_white_48x48, "", new HeaderManager.HeaderCallback() {
                        @Override
                        public void callback(int viewType, HeaderManager headerManager) {
                            ContainerActivity.start(mActivity, ContainerActivity.FRAG_MINE_COACH);
                        }
                    });
            // The title view is bolded only when switchView returns one; otherwise it keeps its
            // normal weight.
            TextView mTitle = (TextView) headerManager.switchView(300);
            if (mTitle != null) {
                mTitle.getPaint().setFakeBoldText(true);  // 加粗效果;
            }
            recyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
            mAdapter = new Tab0Adapter(mActivity, mList);
            recyclerView.setAdapter(mAdapter);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Every row but the header at position 0 gets a 6dp gap above it. At a density
                    // of 2.0 that is 12 pixels, and the cast to int drops any fraction.
                    if (parent.getChildAdapterPosition(view) != 0) {
                        outRect.top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
                    }
                }
            });
            recyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(recyclerView) {
                @Override
                public void onItemClick(RecyclerView.ViewHolder viewHolder) {
                    // Position 0 is the header and a detached holder reports -1; neither opens a
                    // page. Position 3, for example, opens the KEY_URL of mList.get(2).
                    if (viewHolder.getAdapterPosition() > 0) {
                        Intent intent = new Intent(mActivity, WebpageView.class);
                        intent.putExtra("EXTRA_URL", mList.get(viewHolder.getAdapterPosition() - 1).get("KEY_URL"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            });
            View header = LayoutInflater.from(mActivity).inflate(R.layout.header_tab_0, recyclerView, false);
            header.findViewById(R.id.txt_course).setOnClickListener(this);
            header.findViewById(R.id.iv_image_free).setOnClickListener(this);
            header.findViewById(R.id.fl_read).setOnClickListener(this);
            image = (ImageView) header.findViewById(R.id.iv_image);
            // The header view is handed to the adapter, which is what shifts every data row down
            // one position.
            mAdapter.setHeaderView(header);

            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Only a successful result from this fragment's scan request, with data attached, is
            // handled.
            if (requestCode == REQ_CAPTURE && resultCode == Activity.RESULT_OK && data != null) {
                String result = data.getStringExtra("ARG_RESULT");
                try {
                    // The scan text must be a JSON object. "type" 1 posts a check-in and 2 posts
                    // scan info. A missing or other type falls back to 0 and does nothing. A
                    // missing "mac" is sent as an empty string.
                    JSONObject object = new JSONObject(result);
                    if (object != null) {
                        String mac = object.optString("mac");
                        int type = object.optInt("type", 0);
                        if (type == 1) {
                            postCheckIn(mac);
                        } else if (type == 2) {
                            postScanInfo(mac);
                        }
                    }
                } catch (JSONException e) {
                    // Text that is not JSON is opened in the web view, but only when it has an
                    // http or https scheme; anything else is dropped after the stack trace.
                    if (isWebUrl(result)) {
                        WebpageView.start(mActivity, result, "");
                    }
                    e.printStackTrace();
                }
            }
        }

        private static boolean isWebUrl(String url) {
            // The scheme check ignores case, so "HTTPS" passes. Text with no scheme yields null,
            // which matches neither.
            String scheme = Uri.parse(url).getScheme();
            return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
        }

        @Override
        public void onRefresh() {
            get();
        }

        /**
         * The returned call is kept in mCall. Both callbacks end the refresh indicator. A network
         * failure shows the reload view and a toast saying whether any network was present. A
         * reply is parsed only when its boolean "type" is true. Otherwise the server's "msg" is
         * shown, or an unknown-error toast if the body was not JSON.
         */
        private void get() {
            mCall = UrlManager.okHttp(mActivity)
                    .path("action/userjson/training.jsp")
                    .action("getTrainIndex")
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
                            refreshComplete();
                            hideLoading();
                            JSONObject object = result.jsonObject(false);
                            if (object != null) {
                                if (object.optBoolean("type", false)) {
                                    parse(object);
                                } else {
                                    showReload();
                                    LogManager.tS(mActivity, object.optString("msg", ""));
                                }
                            } else {
                                showReload();
                                LogManager.tS(mActivity, R.string.http_unknown);
                            }
                        }
                    });
        }

        private void parse(JSONObject object) {
            // The old items are cleared before parsing, and the adapter is notified whatever the
            // new array holds, so no cleared row stays on screen.
            mList.clear();
            //hasMessage 1有 其他无
            if (object.optInt("hasMessage", 0) == 1) {
                headerManager.visible(403);
                headerManager.background(403, R.drawable.header_dot_background_accent);
            } else {
                headerManager.invisible(403);
            }
            image.setImageResource(R.mipmap.ic_index);
            JSONArray array = object.optJSONArray("tuijian_array");
            // A missing "tuijian_array" shows reload, but an empty array does not; it leaves only
            // the header.
            if (array != null) {
                if (array.length() > 0) {
                    HashMap<String, String> map;
                    // Each entry becomes one map with four keys, and any missing field becomes an
                    // empty string. KEY_URL is the value the item click hands to the web view.
                    for (int i = 0; i < array.length(); i++) {
                        map = new HashMap<>();
                        map.put("KEY_ID", array.optJSONObject(i).optString("id", ""));
                        map.put("KEY_URL", array.optJSONObject(i).optString("url", ""));
                        map.put("KEY_CLASS_NAME", array.optJSONObject(i).optString("newstitle", ""));
                        map.put("KEY_CLASS_PIC", array.optJSONObject(i).optString("smallfile", ""));
                        mList.add(map);
                    }
                }
            } else {
                showReload();
            }
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txt_course:
                    ContainerActivity.start(mActivity, ContainerActivity.FRAG_MINE_COURSE);
                    break;

                case R.id.iv_image_free:
                    TrainingActivity.start(mActivity);
                    break;

                case R.id.fl_read:
                    ContainerActivity.start(mActivity, ContainerActivity.FRAG_READ_LIST);
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            EventManager.get().unregister(this);
        }

        @Subscribe
        public void eventUpdate(EventManager.Update update) {
            // Only events sent by MsgListFragment and addressed to this class trigger a reload;
            // events such as the one the settings logout sends to MainActivity are ignored.
            if (MsgListFragment.class.equals(update._fromClass) && update._toClass.equals(getClass())) {
                onRefresh();
            }
        }

        private void postCheckIn(String macStr) {
            // Uses the same endpoint as postScanInfo and differs only in the action name. The
            // reply's "msg" is simply shown as a toast. A failure only toasts and leaves the list
            // and reload view as they were.
            mCall = UrlManager.okHttp(mActivity)
                    .path("action/clockjson/clockTwo.jsp")
                    .action("appDaKa")
                    .put("mac", macStr)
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
                                LogManager.tS(mActivity, object.optString("msg", ""));
                            } else {
                                LogManager.tS(mActivity, R.string.http_unknown);
                            }
                        }
                    });
        }

        private void postScanInfo(String macStr) {
            // Assigning mCall here replaces any reference held to an earlier call, such as a
            // pending list load.
            mCall = UrlManager.okHttp(mActivity)
                    .path("action/clockjson/clockTwo.jsp")
                    .action("addMemberScanForInfo")
                    .put("mac", macStr)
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
                                LogManager.tS(mActivity, object.optString("msg", ""));
                            } else {
                                LogManager.tS(mActivity, R.string.http_unknown);
                            }
                        }
                    });
        }
    }


}
