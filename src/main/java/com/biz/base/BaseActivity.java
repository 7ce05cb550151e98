/*
 * Adds shared behaviour to every activity built on it. It records itself in ActivityStackManager
 * for its lifetime. Each setContentView wires the toolbar's navigation to back and attaches a
 * hidden, full-size progress overlay to the content view. error hides that overlay and shows a
 * single message dialog. onBackPressed offers the press to registered FragmentBackHelpers, then to
 * visible fragments, before the default handling.
 */
package com.biz.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.biz.R;
import com.biz.util.ActivityStackManager;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {
    /**
     * The view with id toolbar in the content, found on setContentView.
     */
    protected Toolbar mToolbar;
    protected ViewGroup rootView;
    private View mProgressLayout;
    private Dialog mDialogError;
    private final List<FragmentBackHelper> mBackHelpers = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy, so ActivityStackManager.finish can close this
        // activity while it is alive.
        ActivityStackManager.add(this);
    }

    @Override
    protected void onDestroy() {
        ActivityStackManager.remove(this);
        // The dialog is dismissed before super.onDestroy, so its window is not left attached to a
        // destroyed activity.
        if (mDialogError != null) {
            mDialogError.dismiss();
            mDialogError = null;
        }
        super.onDestroy();
    }

    public BaseActivity getActivity() {
        return this;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initContent();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initContent();
    }

    /**
     * Finds the toolbar, whose navigation button goes back, and puts the progress overlay over
     * the content.
     */
    private void initContent() {
        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            // Navigation goes through onBackPressed, so helpers and fragments can consume it as
            // they do the back key.
            mToolbar.setNavigationOnClickListener(v -> onBackPressed());
        }
        // Every setContentView points rootView back at the content view. A root chosen with
        // setRootView must therefore be set again after it, followed by initProgressLayout.
        setRootView(findViewById(android.R.id.content));
        initProgressLayout();
    }

    public void setRootView(ViewGroup rootView) {
        this.rootView = rootView;
    }

    /**
     * Adds the hidden progress overlay to the root view (the content view if none was set),
     * replacing an earlier one. While shown it swallows touches.
     */
    public void initProgressLayout() {
        // Detaching the earlier overlay keeps at most one in the view tree when this runs again.
        if (mProgressLayout != null && mProgressLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) mProgressLayout.getParent()).removeView(mProgressLayout);
        }
        if (rootView == null) {
            setRootView(findViewById(android.R.id.content));
        }
        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundColor(Color.TRANSPARENT);
        // Clickable, so while visible it consumes touches and the views below cannot be tapped
        // during loading.
        layout.setClickable(true);
        layout.setVisibility(View.GONE);
        layout.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        rootView.addView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mProgressLayout = layout;
    }

    /**
     * Shows or hides the overlay, creating it over the content view on first use.
     */
    public void setProgressVisible(boolean visible) {
        if (mProgressLayout == null) {
            // Hiding before any overlay exists creates nothing; showing creates it lazily over
            // rootView or the content view.
            if (!visible) {
                return;
            }
            initProgressLayout();
        }
        mProgressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            // Brought to front because views added to the root after the overlay would otherwise
            // draw over it.
            mProgressLayout.bringToFront();
        }
    }

    /**
     * Hides the progress and shows msg in a dialog that replaces any earlier one. Empty text shows
     * nothing.
     */
    public void error(String msg) {
        setProgressVisible(false);
        // The overlay is hidden even when nothing is shown, and no dialog is built once the
        // activity is finishing.
        if (TextUtils.isEmpty(msg) || isFinishing()) {
            return;
        }
        if (mDialogError != null) {
            mDialogError.dismiss();
        }
        mDialogError = new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(R.string.btn_confirm, (dialog, which) -> dialog.dismiss())
                .show();
    }

    public Dialog getDialogError() {
        return mDialogError;
    }

    public void setDialogError(Dialog dialogError) {
        mDialogError = dialogError;
    }

    public int getColors(@ColorRes int colorId) {
        return ContextCompat.getColor(this, colorId);
    }

    public void dismissKeyboard() {
        View view = getCurrentFocus();
        if (view == null) {
            // With no focused view, the decor view supplies the window token the keyboard is
            // hidden from.
            view = getWindow().getDecorView();
        }
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void setFragmentBackHelper(FragmentBackHelper helper) {
        // Duplicates are skipped, so one helper is not asked twice per press.
        if (!mBackHelpers.contains(helper)) {
            mBackHelpers.add(helper);
        }
    }

    public void removeFragmentBackHelper(FragmentBackHelper helper) {
        mBackHelpers.remove(helper);
    }

    /**
     * Back goes first to the registered helpers, newest first, then to the visible fragments
     * that are FragmentBackHelpers, topmost first; if none consumes it, the activity handles it.
     */
    @Override
    public void onBackPressed() {
        for (int i = mBackHelpers.size() - 1; i >= 0; i--) {
            if (mBackHelpers.get(i).onBackPressed()) {
                return;
            }
        }
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // getFragments is in add order, so iterating backwards asks the most recently added
        // fragments first; hidden ones are skipped.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof FragmentBackHelper && fragment.isVisible()
                    && ((FragmentBackHelper) fragment).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }
}
