/*
 * Shows the latest posture advice as a ViewPager with four pages and a circle indicator. The
 * screen also has a pull-to-refresh wrapper and a link that opens the full posture screen through
 * ContainerActivity. The getFileTitai response is kept in data, and parse() builds a new
 * PosturePagerAdapter from it. onSaveInstanceState stores data as a string, so a re-created view
 * rebuilds the pages from the bundle instead of requesting again. Each page lists the strings from
 * one array key of the response, numbered.
 */
package com.tellatra.fitness.fragment;

import a.b.c.fragment.BaseFragment;
import a.b.c.manager.LogManager;
import a.b.c.manager.OkHttpManager;
import a.b.c.manager.UrlManager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellatra.fitness.R;
import com.tellatra.fitness.activity.ContainerActivity;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体态最新评估建议界面
 */
public class ProfileBodyPostureFragment extends BaseFragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Bundle key under which the JSON text of data is saved.
     */
    private static final String KEY_DATA = "key_data";
    /**
     * The last successful response; it stays null until a request succeeds or a saved copy is
     * restored.
     */
    private JSONObject data;

    private ViewPager pager;
    private PosturePagerAdapter pagerAdapter;
    private CircleIndicator indicator;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public static ProfileBodyPostureFragment newInstance() {
        Bundle args = new Bundle();
        ProfileBodyPostureFragment fragment = new ProfileBodyPostureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_profile_body_posture, container, false);

        //styling
        mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipeRefreshLayout);
        // Reads the theme's colorPrimary for the refresh spinner, with black as the fallback;
        // recycle() then releases the TypedArray.
        int[] attrs = new int[]{R.attr.colorPrimary};
        TypedArray array = mActivity.obtainStyledAttributes(attrs);
        int colorPrimary = array.getColor(0, Color.BLACK);
        array.recycle();
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setColorSchemeColors(colorPrimary);
            mSwipeRefreshLayout.setOnRefreshListener(this);
        }
        //styling


        indicator = (CircleIndicator) mRootView.findViewById(R.id.body_circle_indicator);
        pager = (ViewPager) mRootView.findViewById(R.id.body_view_pager);
        // When state was saved, the pages are rebuilt from the saved JSON with no request. If that
        // text cannot be parsed, the exception is only printed and the pager stays empty until the
        // user pulls to refresh.
        if (savedInstanceState != null && savedInstanceState.getString(KEY_DATA) != null) {
            try {
                data = new JSONObject(savedInstanceState.getString(KEY_DATA));
                parse();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // With no saved data, a request is made right away.
            onRefresh();
        }
        //点击'查看更多'
        mRootView.findViewById(R.id.body_tv_more).setOnClickListener(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Unlike the list screens, this request sends no paging parameters.
     */
    private void get() {
        mCall = UrlManager.okHttp(mActivity)
                .path("action/userjson/memberFile.jsp")
                .action("getFileTitai")
                .get(new OkHttpManager.Callback() {

                    @Override
                    public void failure(OkHttpManager.Result result) {
                        // Both callbacks stop the refresh spinner first, so it never keeps
                        // spinning after a response.
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        if (result.hasNetwork()) {
                            LogManager.tS(mActivity, R.string.http_request_failure);
                        } else {
                            LogManager.tS(mActivity, R.string.http_not_network);
                        }
                    }

                    @Override
                    public void success(OkHttpManager.Result result) throws Exception {
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        JSONObject object = result.jsonObject(false);
                        if (object != null) {
                            if (object.optBoolean("type", false)) {
                                // data is set before parse() because parse() reads the field, and
                                // it is also what gets saved with the instance state.
                                data = object;
                                parse();
                            } else {
                                LogManager.tS(mActivity, object.optString("msg"));
                            }
                        }
                    }
                });
    }

    /**
     * 解析并填充页面
     */
    private void parse() {
        // A new adapter is built on each parse instead of calling setData, so pages cached by the
        // old adapter are dropped. The indicator is then bound again so its dots match.
        pagerAdapter = new PosturePagerAdapter(mActivity, data);
        pager.setAdapter(pagerAdapter);
        indicator.setViewPager(pager);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is saved before a successful load, so a re-created view then makes a new
        // request.
        if (data != null) {
            outState.putString(KEY_DATA, data.toString());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.body_tv_more:
                ContainerActivity.start(mActivity, ContainerActivity.FRAG_POSTURE);
                break;
        }
    }

    @Override
    public void onRefresh() {
        get();
    }

    /**
     * titles, imgRes and names are parallel arrays indexed by page position, and the views cache
     * is sized from titles, so all three must keep the same length.
     */
    class PosturePagerAdapter extends PagerAdapter {

        private final String[] titles = {"头部：", "躯干：", "臀部：", "腿部："};
        private final int[] imgRes = {R.mipmap.ic_head, R.mipmap.ic_qugan, R.mipmap.ic_tunbu, R.mipmap.ic_tuibu};
        private final String[] names = {"toubu", "qugan", "tunbu", "tuibu"};
        private Context ctx;
        /**
         * Each page is inflated once and cached; destroyItem only detaches it, so a page that is
         * scrolled back to is reused as it is.
         */
        private View[] views;
        private JSONObject json;

        public PosturePagerAdapter(Context context, JSONObject jsonObject) {
            ctx = context;
            views = new View[titles.length];
            json = jsonObject;
        }

        /**
         * This only affects pages not yet inflated, because instantiateItem reads json only when
         * it first builds a page.
         */
        public void setData(JSONObject jsonObject) {
            json = jsonObject;
        }

        @Override
        public int getCount() {
            return views.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Page content is filled in only when the page is first built, from the JSON array
            // named by names[position].
            if (views[position] == null) {
                views[position] = LayoutInflater.from(ctx).inflate(R.layout.item_posture, null);
                ((ImageView) views[position].findViewById(R.id.posture_iv_part)).setImageResource(imgRes[position]);
                ((TextView) views[position].findViewById(R.id.posture_tv_title)).setText(titles[position]);

                // A key missing from the response, or not an array, counts as an empty list.
                JSONArray array = json.optJSONArray(names[position]);
                String info = "";
                for (int i = 0; array != null && i < array.length(); i++) {
                    // Builds a numbered list; for example, ["a", "b"] becomes "1、a\n2、b\n", and
                    // the trailing newline is trimmed below.
                    info += (i + 1) + "、" + array.optString(i) + "\n";
                }
                if (info.length() > 0) {
                    // Drops the last newline and sets a scrolling movement so a long list can
                    // scroll inside the text view.
                    info = info.substring(0, info.length() - 1);
                    TextView textView = (TextView) views[position].findViewById(R.id.posture_tv_info);
                    textView.setText(info);
                    textView.setMovementMethod(ScrollingMovementMethod.getInstance());
                } else {
                    ((TextView) views[position].findViewById(R.id.posture_tv_info)).setText("暂无建议");
                }
            }
            // A cached view is added back to the container; destroyItem removed it but kept it in
            // the cache.
            container.addView(views[position]);
            return views[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views[position]);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page views themselves are returned as the page keys, so a page matches only its
            // own view.
            return view == object;
        }
    }

}
