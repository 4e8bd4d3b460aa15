/*
 * Builds a dialog with one or two number wheels, each followed by a unit label, in a centred
 * horizontal row. Callers chain the setters, which add wheels to the shared layout in call order.
 * show then wraps that layout in an AlertDialog and passes both wheel values to the positive
 * listener.
 */
package com.tellatra.fitness.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * 一到两个数字滚轮的选择对话框
 */
public class WtfIosSelectorDialog {

    public interface OnPositiveListener {
        void onPositive(Dialog dialog, View v, int firstValue, int secondValue);
    }

    private final Activity mActivity;
    private final LinearLayout mLayout;
    /**
     * Each field is null until its setter runs. Calling a setter again adds another wheel and
     * points the field at the new one, while the earlier wheel stays in the layout.
     */
    private NumberPicker mFirst, mSecond;
    private String mPositiveText, mNegativeText;
    private OnPositiveListener mPositiveListener;
    private DialogInterface.OnClickListener mNegativeListener;

    private WtfIosSelectorDialog(Activity activity) {
        mActivity = activity;
        mLayout = new LinearLayout(activity);
        mLayout.setGravity(Gravity.CENTER);
    }

    public static WtfIosSelectorDialog newInstance(Activity activity) {
        return new WtfIosSelectorDialog(activity);
    }

    public WtfIosSelectorDialog setNumberPickFirstValue(int min, int max, int value, String unit) {
        mFirst = addPicker(min, max, value, unit);
        return this;
    }

    public WtfIosSelectorDialog setNumberPickSecondValue(int min, int max, int value, String unit) {
        mSecond = addPicker(min, max, value, unit);
        return this;
    }

    public WtfIosSelectorDialog setOnPositiveListener(String text, OnPositiveListener listener) {
        mPositiveText = text;
        mPositiveListener = listener;
        return this;
    }

    public WtfIosSelectorDialog setOnNegativeListener(String text, DialogInterface.OnClickListener listener) {
        mNegativeText = text;
        mNegativeListener = listener;
        return this;
    }

    private NumberPicker addPicker(int min, int max, int value, String unit) {
        NumberPicker picker = new NumberPicker(mActivity);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // Clamps the start value into range; for example, min 30, max 200 and value 250 start at
        // 200.
        picker.setValue(Math.max(min, Math.min(max, value)));
        // Blocking descendant focus keeps the wheel's text field from taking focus, so values are
        // picked by scrolling rather than typing.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        TextView tvUnit = new TextView(mActivity);
        tvUnit.setText(unit);
        mLayout.addView(picker);
        mLayout.addView(tvUnit);
        return picker;
    }

    public void show() {
        // mLayout becomes the content view of each dialog built here, and a view can have only one
        // parent at a time.
        new AlertDialog.Builder(mActivity)
                .setView(mLayout)
                .setPositiveButton(mPositiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mPositiveListener != null) {
                            // A wheel that was never set reports 0. which is the positive button
                            // constant, so getButton returns the button that was tapped.
                            mPositiveListener.onPositive((Dialog) dialog, ((AlertDialog) dialog).getButton(which),
                                    mFirst == null ? 0 : mFirst.getValue(), mSecond == null ? 0 : mSecond.getValue());
                        }
                    }
                })
                .setNegativeButton(mNegativeText, mNegativeListener)
                .show();
    }
}
