/*
 * Builds, shows and returns AlertDialogs with a message and one or two buttons. Every variant
 * starts from builder, so none of them can be closed by back or an outside touch. The dialog is
 * already on screen when it is returned, so callers can keep it and dismiss it later.
 */
package com.biz.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.biz.R;

/**
 * Shows message dialogs that only their buttons close.
 */
public class DialogUtil {

    public static AlertDialog createDialogView(Context context, String msg,
                                               DialogInterface.OnClickListener rightListener, @StringRes int rightResId) {
        // Resolves the label through the context, then reuses the text overload, so both produce
        // the same single-button dialog.
        return createDialogView(context, msg, rightListener, context.getString(rightResId));
    }

    public static AlertDialog createDialogView(Context context, String msg,
                                               DialogInterface.OnClickListener rightListener, String rightText) {
        return builder(context, msg).setPositiveButton(rightText, rightListener).show();
    }

    public static AlertDialog createDialogView(Context context, String msg,
                                               DialogInterface.OnClickListener leftListener, String leftText,
                                               DialogInterface.OnClickListener rightListener, String rightText) {
        // Left maps to the negative button and right to the positive one, which is where
        // AlertDialog lays out those roles.
        return builder(context, msg)
                .setNegativeButton(leftText, leftListener)
                .setPositiveButton(rightText, rightListener)
                .show();
    }

    /**
     * Adds a cancel button that just closes the dialog.
     */
    public static AlertDialog createDialogViewWithCancel(Context context, String msg,
                                                         DialogInterface.OnClickListener rightListener, @StringRes int rightResId) {
        return builder(context, msg)
                .setNegativeButton(R.string.btn_cancel, (dialog, which) -> dialog.dismiss())
                .setPositiveButton(rightResId, rightListener)
                .show();
    }

    public static AlertDialog createDialogViewCenterTitle(Context context, String title, String msg,
                                                          DialogInterface.OnClickListener rightListener, @StringRes int rightResId) {
        // A custom title view replaces the standard title so the text can be centred; 18 is in sp,
        // the unit setTextSize uses by default.
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(18);
        // Fake bold gives a bold look without a bold typeface.
        titleView.getPaint().setFakeBoldText(true);
        // 16dp of padding on the left, top and right, and none at the bottom, so the message sits
        // right under the title.
        int padding = Utils.dip2px(context, 16);
        titleView.setPadding(padding, padding, padding, 0);
        return builder(context, msg)
                .setCustomTitle(titleView)
                .setPositiveButton(rightResId, rightListener)
                .show();
    }

    /**
     * The shared starting point for every dialog here: it sets the message and turns off
     * cancelling.
     */
    private static AlertDialog.Builder builder(Context context, String msg) {
        return new AlertDialog.Builder(context).setMessage(msg).setCancelable(false);
    }
}
