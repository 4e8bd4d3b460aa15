/*
 * Builds a dialog from R.layout.abc_dialog in the constructor, then fills it through chained
 * setters that each change one part and return the same builder. show() displays it and hands back
 * the Dialog. Title, message, content and buttons are made visible only when they are set, so any
 * part never set keeps the visibility the layout gives it.
 */
package a.b.c.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import a.b.c.R;

/**
 * A plain confirm dialog (R.layout.abc_dialog): optional title, message or content view, and up
 * to two buttons; a button runs its listener (when given) and then closes the dialog.
 */
public class WtfIosDialog {

    public interface OnPositiveListener {
        void onPositive(Dialog dialog, View v);
    }

    private final Dialog mDialog;
    private final View mView;

    private WtfIosDialog(Activity activity) {
        mDialog = new Dialog(activity);
        // Must run before setContentView, because Android refuses window features requested after
        // content has been added.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mView = activity.getLayoutInflater().inflate(R.layout.abc_dialog, null);
        mDialog.setContentView(mView);
        if (mDialog.getWindow() != null) {
            // A fully transparent window background, so only the layout's own drawing shows around
            // the dialog.
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    public static WtfIosDialog newInstance(Activity activity) {
        return new WtfIosDialog(activity);
    }

    public WtfIosDialog setTitle(String title) {
        return text(R.id.abc_title, title);
    }

    public WtfIosDialog setMsg(String msg) {
        return text(R.id.abc_msg, msg);
    }

    public WtfIosDialog setContentView(View view) {
        FrameLayout content = (FrameLayout) mView.findViewById(R.id.abc_content);
        content.removeAllViews();
        content.addView(view);
        content.setVisibility(View.VISIBLE);
        return this;
    }

    public WtfIosDialog setOnPositiveListener(String text, OnPositiveListener listener) {
        return button(R.id.abc_positive, text, listener);
    }

    /** The negative button; with a null listener it just closes the dialog. */
    public WtfIosDialog setOnNegativeListener(String text, OnPositiveListener listener) {
        return button(R.id.abc_negative, text, listener);
    }

    public Dialog show() {
        mDialog.show();
        return mDialog;
    }

    private WtfIosDialog text(int id, String text) {
        TextView view = (TextView) mView.findViewById(id);
        view.setText(text);
        view.setVisibility(View.VISIBLE);
        return this;
    }

    private WtfIosDialog button(int id, String text, final OnPositiveListener listener) {
        // text() returns this builder, so the click listener goes on the same button view whose
        // label was just set.
        text(id, text).mView.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPositive(mDialog, v);
                }
                // Runs after the listener on every click, so a listener cannot keep the dialog
                // open; both buttons behave this way.
                mDialog.dismiss();
            }
        });
        return this;
    }
}
