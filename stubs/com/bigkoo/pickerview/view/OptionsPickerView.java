// Stand-in for Android-PickerView 4.1 (not served here): only the members this app calls.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

/**
 * Two linked wheels (the second lists the children of the row chosen in the first) under a bar with
 * cancel, title and submit; submit reports the chosen indexes. Shown as a dialog, at the bottom of the
 * screen unless built with isDialog(true).
 */
public class OptionsPickerView<T> {
    private final Dialog dialog;
    private final LinearLayout container;
    private final NumberPicker wheel1, wheel2;
    private final boolean restoreItem;
    private List<? extends List<? extends T>> options2;

    public OptionsPickerView(Context context, final OnOptionsSelectListener listener, String submitText, String cancelText, String title,
                             int submitColor, int cancelColor, boolean outsideCancelable, boolean isDialog, boolean restoreItem) {
        this.restoreItem = restoreItem;
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context), wheels = new LinearLayout(context);
        TextView cancel = text(context, cancelText, cancelColor, pad, 0), titleView = text(context, title, Color.BLACK, pad, 1), submit = text(context, submitText, submitColor, pad, 0);
        bar.addView(cancel);
        bar.addView(titleView);
        bar.addView(submit);
        // A NumberPicker wraps around when it holds more values than it shows. The library's
        // wheels are not cyclic unless setCyclic(true) is called.
        wheels.addView(wheel1 = new NumberPicker(context), new LinearLayout.LayoutParams(0, -2, 1));
        wheels.addView(wheel2 = new NumberPicker(context), new LinearLayout.LayoutParams(0, -2, 1));
        wheel1.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel2.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel1.setOnValueChangedListener((p, old, now) -> fill(wheel2, options2 == null || now >= options2.size() ? null : options2.get(now), this.restoreItem ? 0 : wheel2.getValue()));
        container.addView(bar);
        container.addView(wheels);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(container);
        dialog.setCanceledOnTouchOutside(outsideCancelable);
        Window w = dialog.getWindow();
        if (w != null && !isDialog) {
            w.setGravity(Gravity.BOTTOM);
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        cancel.setOnClickListener(v -> dialog.dismiss());
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) listener.onOptionsSelect(wheel1.getValue(), wheel2.getValue(), 0, v);
        });
    }

    private static TextView text(Context context, String s, int color, int pad, float weight) {
        TextView t = new TextView(context);
        t.setText(s);
        t.setTextColor(color);
        t.setTextSize(16);
        t.setGravity(Gravity.CENTER);
        t.setPadding(pad, pad, pad, pad);
        t.setLayoutParams(new LinearLayout.LayoutParams(weight > 0 ? 0 : -2, -2, weight));
        return t;
    }

    /** Shows items (their toString; an empty list shows one blank row) and selects index, clamped. */
    private static void fill(NumberPicker wheel, List<?> items, int index) {
        int n = items == null ? 0 : items.size();
        String[] names = new String[Math.max(n, 1)];
        names[0] = "";
        for (int i = 0; i < n; i++) names[i] = String.valueOf(items.get(i));
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        wheel.setValue(Math.min(index, names.length - 1));
    }

    /**
     * Only one- and two-level data are accepted here. The library's three-list setPicker and its
     * third wheel have no counterpart in this stub.
     */
    public void setPicker(List<? extends T> options1Items, List<? extends List<? extends T>> options2Items) {
        options2 = options2Items;
        fill(wheel1, options1Items, 0);
        fill(wheel2, options2Items == null || options2Items.isEmpty() ? null : options2Items.get(0), 0);
    }

    public void show() {
        dialog.show();
    }

    public ViewGroup getDialogContainerLayout() {
        return container;
    }
}
