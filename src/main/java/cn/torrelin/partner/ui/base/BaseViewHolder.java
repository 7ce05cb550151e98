/*
 * Row holder for BRVAH adapters with lookups against the row's itemView (its activity, colours and
 * child views), plus a static helper that inflates a row layout for a parent.
 */
package cn.torrelin.partner.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.core.content.ContextCompat;

/**
 * The app's adapter row holder: BRVAH's holder plus the row's activity and a few view helpers.
 */
public class BaseViewHolder extends com.chad.library.adapter.base.BaseViewHolder {

    public BaseViewHolder(View view) {
        super(view);
    }

    public Activity getActivity() {
        Context context = itemView.getContext();
        // Walks down the ContextWrapper chain, for example a theme wrapper around the activity,
        // until an Activity appears; a context with no activity underneath yields null.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    public int getColors(@ColorRes int id) {
        return ContextCompat.getColor(itemView.getContext(), id);
    }

    public <T extends View> T findViewById(@IdRes int id) {
        return itemView.findViewById(id);
    }

    public void setViewDrawableRight(TextView view, @DrawableRes int id) {
        // The zero ids clear the left, top and bottom drawables, so only the right one remains.
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, id, 0);
    }

    public static View inflater(@LayoutRes int layout, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }
}
