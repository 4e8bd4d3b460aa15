/*
 * Fills a title bar found under a root view. init stores the activity and root and puts a back
 * button in the first left slot. Each setter resolves a numeric slot code to a view through
 * switchView, changes that view and returns this for chaining. initOther leaves the root null, so
 * every later setter finds no view and does nothing. The button setters pass clicks to a
 * HeaderCallback together with the slot code.
 */
package com.github.elvitec.header;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * 标题栏（layout_header）：左 100/101、右 200/201 两组按钮，标题 300，右侧消息红点 403。
 */
public class HeaderManager {

    public interface HeaderCallback {
        void callback(int viewType, HeaderManager headerManager);
    }

    private Activity activity;
    private View root;

    /**
     * 在 activity 的内容里找标题栏，左边第一个按钮默认为返回
     */
    public HeaderManager init(Activity activity) {
        // The decor view covers the whole window, so the title bar is searched in the activity's
        // complete layout.
        return init(activity, activity.getWindow().getDecorView());
    }

    /**
     * 在 root 里找标题栏（fragment 用）
     */
    public HeaderManager init(final Activity activity, View root) {
        this.activity = activity;
        this.root = root;
        // The back button has the back icon and empty text, and clicking it finishes the activity
        // passed in. A later left0 call replaces both the icon and the callback.
        return left0(R.mipmap.default_back, "", new HeaderCallback() {
            @Override
            public void callback(int viewType, HeaderManager headerManager) {
                activity.finish();
            }
        });
    }

    /**
     * 不带本标题栏的页面（自带 Toolbar）
     */
    public HeaderManager initOther(Activity activity) {
        this.activity = activity;
        this.root = null;
        return this;
    }

    public View switchView(int viewType) {
        // A null root comes from initOther. Every caller checks for a null view, so all setters
        // become no-ops.
        if (root == null) {
            return null;
        }
        switch (viewType) {
            case 100:
                return root.findViewById(R.id.header_left0);
            case 101:
                return root.findViewById(R.id.header_left1);
            case 200:
                return root.findViewById(R.id.header_right0);
            case 201:
                return root.findViewById(R.id.header_right1);
            case 300:
                return root.findViewById(R.id.header_title);
            case 403:
                return root.findViewById(R.id.header_dot);
            default:
                return null;
        }
    }

    public HeaderManager title(String title) {
        TextView view = (TextView) switchView(300);
        if (view != null) {
            view.setText(title);
        }
        return this;
    }

    public HeaderManager left0(int iconRes, String text, HeaderCallback callback) {
        return button(100, iconRes, text, callback);
    }

    public HeaderManager left1(int iconRes, String text, HeaderCallback callback) {
        return button(101, iconRes, text, callback);
    }

    public HeaderManager right0(int iconRes, String text, HeaderCallback callback) {
        return button(200, iconRes, text, callback);
    }

    public HeaderManager right1(int iconRes, String text, HeaderCallback callback) {
        return button(201, iconRes, text, callback);
    }

    private HeaderManager button(final int viewType, int iconRes, String text, final HeaderCallback callback) {
        // The slot must be a TextView, as the cast requires. The icon is drawn at its left, and a
        // 0 for the other sides leaves them empty.
        TextView view = (TextView) switchView(viewType);
        if (view != null) {
            view.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
            view.setText(text);
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        // The slot code is passed back, so a callback shared by several buttons
                        // can tell which one was pressed.
                        callback.callback(viewType, HeaderManager.this);
                    }
                }
            });
        }
        return this;
    }

    public HeaderManager visible(int viewType) {
        return visibility(viewType, View.VISIBLE);
    }

    public HeaderManager invisible(int viewType) {
        return visibility(viewType, View.INVISIBLE);
    }

    private HeaderManager visibility(int viewType, int visibility) {
        View view = switchView(viewType);
        if (view != null) {
            view.setVisibility(visibility);
        }
        return this;
    }

    public HeaderManager background(int viewType, int drawableRes) {
        View view = switchView(viewType);
        if (view != null) {
            view.setBackgroundResource(drawableRes);
        }
        return this;
    }
}
