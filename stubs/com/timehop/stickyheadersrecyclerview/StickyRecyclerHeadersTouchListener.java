// Stand-in for sticky-headers-recyclerview 0.4 (not served here for AndroidX): only the members this app calls.
package com.timehop.stickyheadersrecyclerview;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

/** Turns a tap on a drawn header into OnHeaderClickListener.onHeaderClick. */
public class StickyRecyclerHeadersTouchListener implements RecyclerView.OnItemTouchListener {
    private final GestureDetector detector;
    private OnHeaderClickListener listener;

    public StickyRecyclerHeadersTouchListener(final RecyclerView recyclerView, final StickyRecyclerHeadersDecoration decoration) {
        detector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (Map.Entry<Integer, Rect> h : decoration.drawn.entrySet()) {
                    if (!h.getValue().contains((int) e.getX(), (int) e.getY())) continue;
                    if (listener != null) {
                        int p = h.getKey();
                        listener.onHeaderClick(decoration.header(recyclerView, p), p, decoration.adapter.getHeaderId(p));
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        return detector.onTouchEvent(e);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface OnHeaderClickListener {
        void onHeaderClick(android.view.View header, int position, long headerId);
    }
}
