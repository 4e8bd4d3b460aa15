/*
 * Lists sparring posts of one type in a RecyclerView with pull-to-refresh, paging and a
 * reservation dialog for each row. The type comes from newInstance's arguments. onViewCreated
 * wires the views and fetches page 1 through get, whose success path hands the JSON to parse,
 * which fills mList and notifies mAdapter. The shared page field decides what parse does: page 1
 * clears the list, higher pages append, and page compared with page_size decides whether the
 * footer keeps offering more. A pull, the error layer's retry and an update event reset page to 1,
 * while onLoadMore raises it, and a row's reserve button leads to addReserve.
 */
package com.tellatra.fitness.fragment;

import a.b.c.fragment.BaseFragment;
import a.b.c.manager.DialogManager;
import a.b.c.manager.EventManager;
import a.b.c.manager.LogManager;
import a.b.c.manager.OkHttpManager;
import a.b.c.manager.UrlManager;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.github.elvitec.recycleradapter.MoreManager;
import com.github.elvitec.widget.MultiStateView;
import com.tellatra.fitness.R;
import com.tellatra.fitness.activity.JoinSparringActivity;
import com.tellatra.fitness.adapter.PartnerTrainingAdapter;
import com.tellatra.fitness.entity.PartnerTraining;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PartnerTrainingFragment extends BaseFragment implements
        MoreManager.OnLoadMoreListener {
    private static final String ARG_TYPE = "arg_type";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private MultiStateView mMultiStateView;

    /**
     * Replaced in onViewCreated by the argument, which falls back to 0 when absent, so this
     * initial value only holds before the view exists.
     */
    private int type = 2;

    private RecyclerView mRecyclerView;
    private MoreManager moreManager;
    private PartnerTrainingAdapter mAdapter;
    private LinearLayoutManager mManager;
    /**
     * Page to request next. parse compares it with the server's page_size, so it must be set
     * before get and stay unchanged until the reply arrives.
     */
    private int page;
    /**
     * The same list object is handed to mAdapter, so it is only cleared and appended to, never
     * replaced.
     */
    private ArrayList<PartnerTraining> mList = new ArrayList<>();
    /**
     * Set by pull and load-more and never set back to false. Together with the swipe spinner it
     * decides whether get covers the list with the loading layer.
     */
    private boolean isMore = false;


    /**
     * Stores type in the arguments so it survives fragment recreation. onViewCreated reads it back
     * under ARG_TYPE.
     */
    public static PartnerTrainingFragment newInstance(int type) {
        Bundle args = new Bundle();
        PartnerTrainingFragment fragment = new PartnerTrainingFragment();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so eventUpdate can receive events for the
        // whole fragment lifetime, not only while the view exists.
        EventManager.get().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout is kept in mRootView, the field that every findViewById call in
        // onViewCreated reads.
        mRootView = inflater.inflate(R.layout.fragment_partner_training, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        type = getArguments().getInt(ARG_TYPE, 0);
        // The fragment instance can outlive its view, so earlier rows are dropped before a new
        // adapter is built on the list.
        mList.clear();
        mMultiStateView = (MultiStateView) mRootView.findViewById(R.id.ms903);
        mMultiStateView.setOnActionListener(new MultiStateView.OnActionListener() {
            @Override
            public void onAction(View v) {
                // A retry from the reload layer starts over at page 1, so parse replaces the list
                // instead of appending to it.
                page = 1;
                get();
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // With isMore set and the spinner already showing, get skips the
                        // full-screen loading layer.
                        isMore = true;
                        page = 1;
                        get();
                    }
                });

        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
        mManager = new LinearLayoutManager(mActivity, OrientationHelper.VERTICAL, false);
        mRecyclerView.setLayoutManager(mManager);
        moreManager = new MoreManager(mRecyclerView);
        moreManager.setOnLoadMoreListener(this);
        moreManager.setAutoRefresh(true);
        mAdapter = new PartnerTrainingAdapter(mActivity, mList);
        mAdapter.setmOnItemClickListener(new PartnerTrainingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }

            @Override
            public void onReservation(final int position) {
                // The dialog is shown first and its window content is then replaced with the
                // custom layout, so its views are found through the window.
                final AlertDialog reservationDialog = new AlertDialog.Builder(mActivity).create();
                reservationDialog.show();
                reservationDialog.getWindow().setContentView(R.layout.dialog_reservation);
                final EditText etMobile = (EditText) reservationDialog.getWindow().findViewById(R.id.et_mobile);
                final EditText etContent = (EditText) reservationDialog.getWindow().findViewById(R.id.et_content);
                Button btnClose = (Button) reservationDialog.getWindow().findViewById(R.id.btn_close);
                Button btnSubmit = (Button) reservationDialog.getWindow().findViewById(R.id.btn_submit);
                // Setting and clearing the flag lets the soft keyboard open for the dialog's inputs
                reservationDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                reservationDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reservationDialog.dismiss();
                    }
                });
                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The sparring id is read from mList when submit is pressed, using the row
                        // position captured when the dialog opened. Both inputs are trimmed and
                        // sent without checks.
                        addReserve(reservationDialog, mList.get(position).getId(), etMobile.getText().toString().trim(),
                                etContent.getText().toString().trim());
                    }
                });
            }
        });
        // The load-more view is added as a footer row, so it sits after the last item.
        mAdapter.addFooter(moreManager.getView());
        mRecyclerView.setAdapter(mAdapter);
        page = 1;
        // isMore starts false, so a freshly created fragment shows the loading layer before its
        // first request.
        if (!mSwipeRefreshLayout.isRefreshing() || !isMore) {
            mMultiStateView.loading();
        }
        get();
    }


    /**
     * Requests one page for the current type and page. The loading layer shows while waiting, and
     * the reload layer follows a failure, a rejected reply or a body that is not JSON. On success
     * the layer is dismissed before parse, which may still show the empty layer.
     */
    private void get() {
        if (!mSwipeRefreshLayout.isRefreshing() || !isMore) {
            mMultiStateView.loading();
        }
        mCall = UrlManager
                .okHttp(mActivity)
                .path("action/userjson/mall.jsp")
                .action("getSparringList")
                .put("pages", page)
                .put("type", type)
                .get(new OkHttpManager.Callback() {
                    @Override
                    public void failure(OkHttpManager.Result result) throws Exception {
                        // hasNetwork separates a failed request from having no connection, and
                        // each case gets its own toast.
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
                        JSONObject object = result.jsonObject(false);
                        if (object != null) {
                            // The reply's boolean type flag marks success. When it is false, the
                            // server's msg is toasted over the reload layer.
                            if (object.optBoolean("type", false)) {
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
     * Expects page to still hold the page that this reply answers.
     */
    private void parse(JSONObject object) {
        if (page == 1) {
            mList.clear();
        }

        // page_size is compared as a page count. Page 2 with page_size 3 keeps load-more on, page
        // 3 turns it off, and a missing value, read as 0, turns it off.
        if (page < object.optInt("page_size", 0)) {
            moreManager.setHasMore(true);
        } else {
            moreManager.setHasMore(false);
        }

        JSONArray array = object.optJSONArray("array");
        if (array != null) {
            // An empty array shows the empty state only when no earlier page is still listed.
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    PartnerTraining mEntity = new PartnerTraining();
                    // Missing keys fall back to defaults, such as id "0" and create_time 0, so a
                    // sparse row still produces an entry.
                    mEntity.setId(obj.optString("id", "0"));
                    mEntity.setReservation(obj.optInt("reservation", 0));
                    mEntity.setPic_array(obj.optJSONArray("pic_array"));
                    mEntity.setRemark(obj.optString("remark", ""));
                    mEntity.setIs_coach(obj.optInt("is_coach", 0));
                    mEntity.setMem_headpic(obj.optString("mem_headpic", ""));
                    mEntity.setMem_name(obj.optString("mem_name", ""));
                    mEntity.setCreate_time(obj.optLong("create_time", 0));
                    mEntity.setLabel_array(obj.optJSONArray("label"));
                    mList.add(mEntity);
                }
            } else {
                if (mList.isEmpty()) {
                    mMultiStateView.custom(getResources().getDrawable(R.mipmap.ic_message_gray_160x160), "还没有教练哟", "");
                }
                moreManager.setHasMore(false);
            }

        } else {
            // With no array at all, the empty layer is shown even when earlier pages are still
            // listed.
            mMultiStateView.custom(getResources().getDrawable(R.mipmap.ic_message_gray_160x160), "还没有教练哟", "");
            moreManager.setHasMore(false);
        }

        // Needed because mList was changed in place.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore() {
        isMore = true;
        // page is raised before the request and is not lowered if it fails; a failure covers the
        // list with the reload layer, and its retry or a pull starts again from page 1.
        page++;
        get();
    }

    /**
     * Sends a reservation for one sparring post. The progress dialog closes on every outcome. The
     * reservation dialog closes on any JSON reply, success or not, and a rejection shows the
     * server's message in a new dialog. A body that is not JSON leaves the reservation dialog open
     * with a toast, so the user can submit again.
     */
    private void addReserve(final AlertDialog dialog, String sparring_id, String mobile, String message) {
        final ProgressDialog progressDialog = DialogManager.showProgressDialog(mActivity, "正在预约");
        mCall = UrlManager
                .okHttp(mActivity)
                .path("action/userjson/mall.jsp")
                .action("addReserve")
                .put("sparring_id", sparring_id)
                .put("mobile", mobile)
                .put("message", message)
                .get(new OkHttpManager.Callback() {
                    @Override
                    public void failure(OkHttpManager.Result result) throws Exception {
                        if (result.hasNetwork()) {
                            LogManager.tS(mActivity, R.string.http_request_failure);
                        } else {
                            LogManager.tS(mActivity, R.string.http_not_network);
                        }
                        progressDialog.dismiss();
                    }

                    @Override
                    public void success(OkHttpManager.Result result) throws Exception {
                        progressDialog.dismiss();
                        JSONObject object = result.jsonObject(false);
                        if (object != null) {
                            if (object.optBoolean("type", false)) {
                                dialog.dismiss();
                                new AlertDialog.Builder(mActivity)
                                        .setMessage("预约成功")
                                        .setPositiveButton("确定", null)
                                        .show();
                            } else {
                                dialog.dismiss();
                                new AlertDialog.Builder(mActivity)
                                        .setMessage(object.optString("msg", ""))
                                        .setPositiveButton("确定", null)
                                        .show();
                            }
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
    }

    /**
     * Reloads from page 1 after an update sent from JoinSparringActivity to this class, so parse
     * clears the list before adding.
     */
    @Subscribe
    public void eventUpdate(EventManager.Update u) {
        // Both ends must match, so events from another sender, or addressed to another class, are
        // ignored.
        if (JoinSparringActivity.class.equals(u._fromClass) && u._toClass.equals(getClass())) {
            page = 1;
            get();
        }
    }
}
