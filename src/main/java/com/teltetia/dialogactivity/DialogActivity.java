/*
 * Shows one dialog-like screen whose layout is chosen by a type code in its intent: a titled
 * message with an OK button, an indeterminate spinner, or a horizontal bar with a percent label.
 * initView hides every optional view and then reveals the ones for the current type. It runs on
 * creation, on a new intent and on a refresh broadcast, so the screen can be rebuilt without
 * restarting. While the screen exists, a local receiver handles codes that finish it, change its
 * text, set progress or refresh it. A static field exposes the live instance, letting
 * ActivityDialogHandler choose between broadcasting and starting the screen.
 */
package com.teltetia.dialogactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DialogActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = "DialogActivity";

    /**
     * Extra names shared with ActivityDialogHandler; both sides must use the same strings.
     */
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_TITLE = "title";
    public static final String KEY_TYPE = "type";
    public static final String KEY_RECEIVER = "Receiver";
    public static final String KEY_PROGRESS = "progress";
    public static final String KEY_PROGRESS_MAX = "progress_max";


    /**
     * Layout types read by initView; any other value, including a missing extra (0), shows no
     * optional view.
     */
    public static final int TYPE_MESSAGE = 8001;
    public static final int TYPE_PROGRESS = 8002;
    public static final int TYPE_PROGRESS_HORIZONTAL = 8003;

    /**
     * Commands for the receiver; a missing code (0) matches none and is ignored.
     */
    public static final int RECEIVER_FINISH = 9001;
    public static final int RECEIVER_MESSAGE = 9002;
    public static final int RECEIVER_PROGRESS = 9003;
    public static final int RECEIVER_REFRESH = 9004;

    /**
     * Points at the most recently created dialog until it is destroyed, so callers also check
     * isFinishing.
     */
    public static DialogActivity dialogActivity = null;


    /**
     * The intent whose extras the show methods read; onNewIntent and a refresh broadcast replace
     * it.
     */
    private Intent mIntent;
    private Button okButton;
    private TextView titleTextView;
    private TextView messageTextView;
    private ProgressBar mProgressBar1;
    private ProgressBar mProgressBar2;
    private TextView progressTextView;


    private MyBroadcastReceiver myBroadcastReceiver;

    private PowerManager.WakeLock mWakeLock;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so the handler sees this instance as live as early as possible.
        dialogActivity = this;
        setContentView(R.layout.activity_dialog);
        myBroadcastReceiver = new MyBroadcastReceiver();
        // Registered here and removed in onDestroy, so commands are handled even while the screen
        // is paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(myBroadcastReceiver,
                new IntentFilter("DialogActivity"));
        mIntent = getIntent();
        initView();
        // 对话框显示期间保持屏幕和CPU唤醒
        mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Acquire on every resume and release on every pause, kept in pairs, so the lock is held
        // only while the screen is in the foreground.
        mWakeLock.acquire();
    }


    @Override
    protected void onPause() {
        super.onPause();
        mWakeLock.release();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // initView reads mIntent rather than getIntent, so the field must be swapped before
        // rebuilding.
        mIntent = intent;
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myBroadcastReceiver);
        // A newer instance may already have replaced the reference; clearing it then would make
        // the handler start a duplicate.
        if (dialogActivity == this) {
            dialogActivity = null;
        }
    }

    /**
     * Everything optional is hidden first, so switching from, say, a progress bar to a message
     * leaves no old views visible. The message view is never hidden and keeps its old text when
     * the type is unknown.
     */
    private void initView() {
        messageTextView = (TextView) findViewById(R.id.tv_dialog_message);
        okButton = (Button) findViewById(R.id.btn_dialog_ok);
        titleTextView = (TextView) findViewById(R.id.tv_dialog_tilte);
        mProgressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
        mProgressBar2 = (ProgressBar) findViewById(R.id.progressBar2);
        progressTextView = (TextView) findViewById(R.id.tv_progress);
        int type = mIntent.getIntExtra(KEY_TYPE, 0);
        titleTextView.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);
        mProgressBar1.setVisibility(View.GONE);
        mProgressBar2.setVisibility(View.GONE);
        progressTextView.setVisibility(View.GONE);
        switch (type) {
            case TYPE_MESSAGE:
                showMessage();
                break;
            case TYPE_PROGRESS:
                showProgress();
                break;
            case TYPE_PROGRESS_HORIZONTAL:
                showProgressHorizontal();
                break;
            default:
                break;
        }

    }

    private void showProgressHorizontal() {
        String messageString = mIntent.getStringExtra(KEY_MESSAGE);
        messageTextView.setText(messageString);
        mProgressBar2.setVisibility(View.VISIBLE);
        progressTextView.setVisibility(View.VISIBLE);
        // Clears any percent from an earlier use; it stays blank until a progress command arrives.
        progressTextView.setText("");
    }


    private void showProgress() {
        String messageString = mIntent.getStringExtra(KEY_MESSAGE);
        messageTextView.setText(messageString);
        mProgressBar1.setVisibility(View.VISIBLE);
    }

    private void showMessage() {
        String messageString = mIntent.getStringExtra(KEY_MESSAGE);
        String titleString = mIntent.getStringExtra(KEY_TITLE);
        messageTextView.setText(messageString);
        okButton.setVisibility(View.VISIBLE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The title row appears only for a non-empty title.
        if (titleString.isEmpty()) {
            titleTextView.setVisibility(View.GONE);
        } else {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(titleString);
        }

    }

    @Override
    public void onClick(View v) {

    }


    /**
     * LocalBroadcastManager delivers on the main thread, so this receiver may touch views
     * directly.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int receiver = intent.getIntExtra(KEY_RECEIVER, 0);
            switch (receiver) {

                case RECEIVER_FINISH:
                    finish();
                    break;
                case RECEIVER_MESSAGE:
                    //更新对话框文字
                    String messageString = intent.getStringExtra(KEY_MESSAGE);
                    messageTextView.setText(messageString);

                    break;

                case RECEIVER_PROGRESS:
                    //更新进度条
                    int progress = intent.getIntExtra(KEY_PROGRESS, 0);
                    int progressMax = intent.getIntExtra(KEY_PROGRESS_MAX, 0);
                    // Setting the max before the progress keeps the progress within the new range.
                    mProgressBar2.setMax(progressMax);
                    mProgressBar2.setProgress(progress);
                    // Float division avoids integer truncation to 0; e.g. progress 30, max 120
                    // gives 0.25 × 100 = 25, shown as "25%". The cast truncates, so 199 of 200
                    // shows "99%".
                    int p = (int) ((float) progress / progressMax * 100);
                    progressTextView.setText(p + "%");

                    break;
                case RECEIVER_REFRESH:
                    //刷新对话框
                    mIntent = intent;
                    initView();
                    break;


            }
        }
    }

    /**
     * 监听按键事件
     *
     * @param keyCode 按键代码
     * @param event   事件
     * @return bool
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports every key to the shared handler's listener, then still runs the default
        // handling, so Back keeps its usual effect.
        ActivityDialogHandler.getInstance(this).onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }
}
