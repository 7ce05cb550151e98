package com.biz.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.TextViewCompat;

import com.biz.util.Utils;

/**
 * A Toolbar whose title is a TextView centred in the bar.
 */
public class Toolbar extends androidx.appcompat.widget.Toolbar {
    private TextView mTitleView;

    public Toolbar(Context context) {
        this(context, null);
    }

    public Toolbar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.toolbarStyle);
    }

    public Toolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TextView titleView = new TextView(context);
        TextViewCompat.setTextAppearance(titleView, androidx.appcompat.R.style.TextAppearance_Widget_AppCompat_Toolbar_Title);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // A title set from XML went to the standard title while the constructor ran.
        CharSequence title = super.getTitle();
        super.setTitle(null);
        mTitleView = titleView;
        setTitle(title);
    }

    @Override
    public void setTitle(CharSequence title) {
        if (mTitleView == null) {
            super.setTitle(title);
        } else {
            mTitleView.setText(title);
        }
    }

    @Override
    public CharSequence getTitle() {
        return mTitleView == null ? super.getTitle() : mTitleView.getText();
    }

    @Override
    public void setTitleTextColor(int color) {
        if (mTitleView == null) {
            super.setTitleTextColor(color);
        } else {
            mTitleView.setTextColor(color);
        }
    }

    /**
     * Limits the title to width dp; longer titles end in an ellipsis.
     */
    public void setWidth(int width) {
        if (mTitleView != null) {
            mTitleView.setMaxWidth(Utils.dip2px(getContext(), width));
        }
    }

    public void setTextBoldStyle() {
        if (mTitleView != null) {
            mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    public void setTextGone() {
        if (mTitleView != null) {
            mTitleView.setVisibility(GONE);
        }
    }

    /**
     * Drops the centred title, for screens that put their own title views in the bar.
     */
    public void removeTitleView() {
        if (mTitleView != null) {
            removeView(mTitleView);
            mTitleView = null;
        }
    }
}
