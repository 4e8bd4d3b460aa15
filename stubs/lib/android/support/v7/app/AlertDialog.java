// Stand-in for the support AlertDialog (android.support.v7.app, not served): the platform AlertDialog, built by the platform Builder's parameters.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.android.internal.app.AlertController;

import java.lang.reflect.Field;

/**
 * A platform AlertDialog whose Builder forwards each setter to a platform Builder, then in
 * create() applies that Builder's collected parameters to a fresh dialog by reflection. Only the
 * setters shown exist, and the dialog keeps the platform look rather than the library's own
 * layout.
 */
public class AlertDialog extends android.app.AlertDialog {
    protected AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final android.app.AlertDialog.Builder mBuilder;
        private final Context mContext;
        private final int mTheme;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int themeResId) {
            mBuilder = new android.app.AlertDialog.Builder(context, themeResId);
            mContext = context;
            mTheme = themeResId;
        }

        public Builder setTitle(CharSequence title) {
            mBuilder.setTitle(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mBuilder.setMessage(message);
            return this;
        }

        public Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
            mBuilder.setItems(itemsId, listener);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mBuilder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mBuilder.setNegativeButton(text, listener);
            return this;
        }

        public Builder setView(View view) {
            mBuilder.setView(view);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mBuilder.setCancelable(cancelable);
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            mBuilder.setOnCancelListener(listener);
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(mContext, mTheme);
            AlertController.AlertParams p;
            try {
                Field params = android.app.AlertDialog.Builder.class.getDeclaredField("P");
                Field alert = android.app.AlertDialog.class.getDeclaredField("mAlert");
                params.setAccessible(true);
                alert.setAccessible(true);
                p = (AlertController.AlertParams) params.get(mBuilder);
                p.apply((AlertController) alert.get(dialog));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            dialog.setCancelable(p.mCancelable);
            dialog.setCanceledOnTouchOutside(p.mCancelable);
            dialog.setOnCancelListener(p.mOnCancelListener);
            return dialog;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
