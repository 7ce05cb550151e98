// Stand-in for SmartRefreshLayout 1.0.x (not served here): only the members this app calls.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

/**
 * Stacks its content children like a FrameLayout, with a header above them. Pulling down where the
 * content cannot scroll up refreshes; reaching the bottom of a RecyclerView inside, or pulling up
 * where nothing can scroll down, loads more.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private ClassicsHeader header;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean enableRefresh = true, enableLoadmore = true, loadmoreFinished, refreshing, loading;
    private final int slop;
    private float downX, downY;
    private int drag; // 1 pulling down, -1 pulling up
    private final RecyclerView.OnScrollListener scroll = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            if (dy > 0 && !rv.canScrollVertically(1)) loadmore();
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        addView(header = new ClassicsHeader(context), new LayoutParams(-1, -2));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 1; i < getChildCount(); i++)
            if (getChildAt(i) instanceof ClassicsHeader) {
                removeView(header);
                header = (ClassicsHeader) getChildAt(i - 1);
                break;
            }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        watch(this);
    }

    private void watch(View v) {
        if (v instanceof RecyclerView) {
            ((RecyclerView) v).removeOnScrollListener(scroll);
            ((RecyclerView) v).addOnScrollListener(scroll);
        } else if (v instanceof ViewGroup && v != header)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) watch(((ViewGroup) v).getChildAt(i));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        header.layout(0, -header.getMeasuredHeight(), getWidth(), 0);
        if (refreshing && drag == 0) offset(header.getMeasuredHeight(), -1);
    }

    private boolean canScroll(View v, int direction) {
        if (v.getVisibility() != VISIBLE || v == header) return false;
        if (v.canScrollVertically(direction)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (canScroll(((ViewGroup) v).getChildAt(i), direction)) return true;
        return false;
    }

    private boolean canLoadmore() {
        return enableLoadmore && !loadmoreFinished && !loading && !refreshing && loadmoreListener != null;
    }

    private boolean startDrag(MotionEvent ev) {
        float dy = ev.getY() - downY;
        if (refreshing || Math.abs(dy) < slop || Math.abs(dy) < Math.abs(ev.getX() - downX)) return false;
        if (dy > 0 && enableRefresh && !canScroll(this, -1)) drag = 1;
        else if (dy < 0 && canLoadmore() && !canScroll(this, 1)) drag = -1;
        downY = ev.getY();
        return drag != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            drag = 0;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && drag == 0 ? startDrag(ev) : drag != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int h = header.getHeight();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                drag = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (drag == 0 && !startDrag(ev)) return true;
                float dy = (ev.getY() - downY) / 2;
                if (drag == 1) {
                    offset(Math.max(0, Math.min(dy, 2 * h)), -1);
                    header.onStateChanged(dy >= h ? ClassicsHeader.RELEASE : ClassicsHeader.PULL);
                } else offset(Math.max(-h, Math.min(0, dy)), -1);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float y = header.getTranslationY();
                int was = drag;
                drag = 0;
                if (was == 1 && y >= h && ev.getActionMasked() == MotionEvent.ACTION_UP) startRefresh();
                else if (was != 0) offset(0, 0);
                if (was == -1 && y <= -slop) loadmore();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /** Moves header and content to y; a negative delay moves them at once, otherwise they animate after it. */
    private void offset(float y, long delay) {
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            c.animate().cancel();
            if (delay < 0) c.setTranslationY(y);
            else c.animate().translationY(y).setStartDelay(delay).setDuration(250);
        }
    }

    private void startRefresh() {
        refreshing = true;
        header.onStateChanged(ClassicsHeader.REFRESHING);
        offset(header.getHeight(), 0);
        if (refreshListener != null) refreshListener.onRefresh(this);
    }

    private void loadmore() {
        if (!canLoadmore()) return;
        loading = true;
        loadmoreListener.onLoadmore(this);
    }

    public boolean autoRefresh() {
        if (!enableRefresh || refreshing) return false;
        startRefresh();
        return true;
    }

    @Override
    public void finishRefresh() {
        finishRefresh(true);
    }

    public void finishRefresh(boolean success) {
        if (!refreshing) return;
        header.onStateChanged(success ? ClassicsHeader.DONE : ClassicsHeader.FAILED);
        refreshing = false;
        if (drag == 0) offset(0, 300);
    }

    /**
     * Only clears the loading flag. The library shows a load-more footer while loading and slides
     * it away here, but this stub has no footer, so there is nothing to hide.
     */
    public void finishLoadmore() {
        loading = false;
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void setLoadmoreFinished(boolean finished) {
        loadmoreFinished = finished;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
    }

    public void setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener listener) {
        refreshListener = listener;
        loadmoreListener = listener;
    }
}
