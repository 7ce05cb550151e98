/*
 * Ties a fragment to its BaseActivity. The activity is kept on attach, and the toolbar and app bar
 * are looked up once the view exists. Title, keyboard, progress and error calls are passed on to
 * them and do nothing when the target is missing.
 */
package com.biz.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.biz.R;

/**
 * A fragment hosted by a BaseActivity; any other host throws a ClassCastException on attach.
 */
public class BaseFragment extends Fragment {
    protected BaseActivity baseActivity;
    /**
     * The toolbar and app bar of this fragment's view, else those of the activity.
     */
    protected Toolbar mToolbar;
    protected View mAppBarLayout;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        baseActivity = (BaseActivity) context;
    }

    public BaseActivity getBaseActivity() {
        return baseActivity;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mToolbar = view.findViewById(R.id.toolbar);
        if (mToolbar == null) {
            // Falls back to the toolbar the activity found in its own setContentView, which may
            // also be null; setTitle is then a no-op.
            mToolbar = baseActivity.mToolbar;
        }
        mAppBarLayout = view.findViewById(R.id.appbar);
        if (mAppBarLayout == null) {
            // Searched across the activity's whole view tree when the fragment's view has none.
            mAppBarLayout = baseActivity.findViewById(R.id.appbar);
        }
    }

    public void setTitle(@StringRes int resId) {
        if (mToolbar != null) {
            mToolbar.setTitle(resId);
        }
    }

    public void setTitle(String title) {
        if (mToolbar != null) {
            mToolbar.setTitle(title);
        }
    }

    /**
     * Closes the host activity.
     */
    public void finish() {
        if (baseActivity != null) {
            baseActivity.finish();
        }
    }

    public void dismissKeyboard() {
        if (baseActivity != null) {
            baseActivity.dismissKeyboard();
        }
    }

    public int getColors(@ColorRes int colorId) {
        // requireContext throws IllegalStateException when the fragment is not attached, unlike
        // the null checks elsewhere here.
        return ContextCompat.getColor(requireContext(), colorId);
    }

    public int getColor(@ColorRes int colorId) {
        // Same lookup as getColors, under the other name.
        return getColors(colorId);
    }

    public void setProgressVisible(boolean visible) {
        // Progress is the activity's single overlay, so one fragment hiding it also hides it for
        // any other.
        if (baseActivity != null) {
            baseActivity.setProgressVisible(visible);
        }
    }

    public void error(String msg) {
        if (baseActivity != null) {
            baseActivity.error(msg);
        }
    }
}
