package a.b.c.manager;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Progress dialogs, shown at once.
 */
public class DialogManager {

    public static ProgressDialog showProgressDialog(Context context, String msg) {
        return show(context, msg, ProgressDialog.STYLE_SPINNER);
    }

    public static ProgressDialog showProgressHorizontalDialog(Context context, String msg) {
        return show(context, msg, ProgressDialog.STYLE_HORIZONTAL);
    }

    private static ProgressDialog show(Context context, String msg, int style) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(style);
        dialog.setMessage(msg);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /** The back key no longer cancels the dialog; it goes to listener, when there is one. */
    public static void setDialogOnBackKey(final Dialog dialog, final DialogInterface.OnCancelListener listener) {
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                if (listener != null && event.getAction() == KeyEvent.ACTION_UP) {
                    listener.onCancel(d);
                }
                return true;
            }
        });
    }
}
