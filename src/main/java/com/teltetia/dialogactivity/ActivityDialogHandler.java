/*
 * Drives one floating dialog screen from anywhere in the app, using only the application context.
 * Each show method builds an intent with a title, a message and a type code. If a dialog instance
 * is alive and not finishing, that intent is sent as a local broadcast so the open dialog rebuilds
 * itself in place. Otherwise the intent starts a new dialog. setMessage, setProgress and dismiss
 * only broadcast, so they reach only a dialog whose receiver is registered. Key presses in the
 * dialog come back through the shared instance to a single registered listener.
 */
package com.teltetia.dialogactivity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

/**
 * <p/>
 * 悬浮对话框处理类
 */

public class ActivityDialogHandler {

    public static final String TAG = "ActivityDialogHandler";


    /**
     * Holds the application context, so the static instance does not keep an Activity. Starting an
     * activity from this context is why every show method sets FLAG_ACTIVITY_NEW_TASK.
     */
    private Context mContext;


    /**
     * Created lazily. DialogActivity forwards key events only to this instance, so a listener set
     * on a directly constructed handler never hears them.
     */
    private static ActivityDialogHandler activityDialogHandler;

    public ActivityDialogHandler(Context context) {
        this.mContext = context.getApplicationContext();

    }

    /**
     * Only the first call's context is used; later arguments are ignored once the instance exists.
     */
    public static ActivityDialogHandler getInstance(Context context) {
        if (activityDialogHandler == null) {
            activityDialogHandler = new ActivityDialogHandler(context);
        }
        return activityDialogHandler;
    }

    /**
     * 显示一般的消息对话框
     *
     * @param title   标题
     * @param message 消息
     */
    public void showMessageDialog(String title, String message) {
        Intent intent = new Intent(mContext, DialogActivity.class);
        intent.putExtra(DialogActivity.KEY_TITLE, title);
        intent.putExtra(DialogActivity.KEY_MESSAGE, message);
        intent.putExtra(DialogActivity.KEY_TYPE, DialogActivity.TYPE_MESSAGE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // A dialog that is still referenced but already finishing is treated as gone, so a fresh
        // one is started instead of broadcasting to it.
        if (DialogActivity.dialogActivity != null && !DialogActivity.dialogActivity.isFinishing()) {
            // The action must equal the one the dialog's receiver filters on, or the broadcast
            // reaches nobody.
            intent.setAction("DialogActivity");
            // REFRESH makes the open dialog adopt this intent and rerun its layout setup with
            // these extras.
            intent.putExtra(DialogActivity.KEY_RECEIVER, DialogActivity.RECEIVER_REFRESH);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        } else {
            mContext.startActivity(intent);
        }

    }

    /**
     * 显示进度对话框
     *
     * @param message 消息
     */
    public void showProgressDialog(String message) {
        Intent intent = new Intent(mContext, DialogActivity.class);
        // The title is only read for the message type, so this empty value just fills the extra.
        intent.putExtra(DialogActivity.KEY_TITLE, "");
        intent.putExtra(DialogActivity.KEY_MESSAGE, message);
        intent.putExtra(DialogActivity.KEY_TYPE, DialogActivity.TYPE_PROGRESS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (DialogActivity.dialogActivity != null && !DialogActivity.dialogActivity.isFinishing()) {
            intent.setAction("DialogActivity");
            intent.putExtra(DialogActivity.KEY_RECEIVER, DialogActivity.RECEIVER_REFRESH);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        } else {
            mContext.startActivity(intent);
        }

    }

    /**
     * 显示进度条对话框
     *
     * @param message 消息
     */
    public void showProgressHorizontalDialog(String message) {
        Intent intent = new Intent(mContext, DialogActivity.class);
        // Like the spinner case, but the dialog also shows a percent label, blank until the first
        // setProgress.
        intent.putExtra(DialogActivity.KEY_TITLE, "");
        intent.putExtra(DialogActivity.KEY_MESSAGE, message);
        intent.putExtra(DialogActivity.KEY_TYPE, DialogActivity.TYPE_PROGRESS_HORIZONTAL);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (DialogActivity.dialogActivity != null && !DialogActivity.dialogActivity.isFinishing()) {
            intent.setAction("DialogActivity");
            intent.putExtra(DialogActivity.KEY_RECEIVER, DialogActivity.RECEIVER_REFRESH);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        } else {
            mContext.startActivity(intent);
        }

    }


    /**
     * 设置消息
     * 更新对话框文字
     *
     * @param message 更改的消息文字
     */
    public void setMessage(String message) {
        // Carries no type or title, so only the message text changes and the current layout stays.
        Intent intent = new Intent("DialogActivity");
        intent.putExtra(DialogActivity.KEY_RECEIVER, DialogActivity.RECEIVER_MESSAGE);
        intent.putExtra(DialogActivity.KEY_MESSAGE, message);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

    }


    /**
     * 设置进度条
     *
     * @param max 设置进度条长度
     * @param pro 设置进度条位置
     */
    public void setProgress(int max, int pro) {
        // The dialog turns these two values into the bar state and a percent label, e.g. max 200,
        // pro 50 gives "25%".
        Intent intent = new Intent("DialogActivity");
        intent.putExtra(DialogActivity.KEY_RECEIVER, DialogActivity.RECEIVER_PROGRESS);
        intent.putExtra(DialogActivity.KEY_PROGRESS, pro);
        intent.putExtra(DialogActivity.KEY_PROGRESS_MAX, max);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

    }


    /**
     * 去除对话框
     */
    public void dismiss() {
        // The dialog finishes on this code; its onDestroy then clears the static reference, so the
        // next show starts a new one.
        Intent intent = new Intent("DialogActivity");
        intent.putExtra(DialogActivity.KEY_RECEIVER, DialogActivity.RECEIVER_FINISH);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }


    /**
     * 键盘按键事件监听接口
     */
    public interface OnKeyListener {
        void onKeyDown(int keyCode, KeyEvent event);
    }

    /**
     * Only one listener is kept; a new call replaces it, and null stops forwarding.
     */
    private OnKeyListener onKeyListener;


    /**
     * 监听对话框的keydown事件
     *
     * @param keyCode 按键
     * @param event   事件
     */
    public void onKeyDown(int keyCode, KeyEvent event) {
        if (onKeyListener != null) {
            onKeyListener.onKeyDown(keyCode, event);
        }
    }


    /**
     * 设置对话框的键盘监听事件
     *
     * @param onKeyListener 监听事件
     */
    public void setOnKeyListener(OnKeyListener onKeyListener) {
        this.onKeyListener = onKeyListener;
    }

}
