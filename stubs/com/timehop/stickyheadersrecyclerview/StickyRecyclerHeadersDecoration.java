// Stand-in for sticky-headers-recyclerview 0.4 (not served here for AndroidX): only the members this app calls.
package com.timehop.stickyheadersrecyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

/**
 * Leaves room above the first item of each header group and draws its header there; the header of
 * the group at the top sticks to the top edge until the next group's header pushes it up.
 */
public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {
    @SuppressWarnings("rawtypes")
    final StickyRecyclerHeadersAdapter adapter;
    private final Map<Long, RecyclerView.ViewHolder> headers = new HashMap<>();
    final Map<Integer, Rect> drawn = new HashMap<>();

    public StickyRecyclerHeadersDecoration(StickyRecyclerHeadersAdapter<?> adapter) {
        this.adapter = adapter;
    }

    private boolean startsGroup(int position) {
        long id = adapter.getHeaderId(position);
        return id >= 0 && (position == 0 || adapter.getHeaderId(position - 1) != id);
    }

    @SuppressWarnings("unchecked")
    View header(RecyclerView parent, int position) {
        long id = adapter.getHeaderId(position);
        RecyclerView.ViewHolder h = headers.get(id);
        if (h == null) headers.put(id, h = adapter.onCreateHeaderViewHolder(parent));
        adapter.onBindHeaderViewHolder(h, position);
        View v = h.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, width, v.getMeasuredHeight());
        return v;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int p = parent.getChildAdapterPosition(view);
        // This stub only leaves room above the item, which suits vertical lists that are not
        // reversed; the library also places headers for horizontal and reverse layouts.
        outRect.set(0, p >= 0 && p < adapter.getItemCount() && startsGroup(p) ? header(parent, p).getHeight() : 0, 0, 0);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawn.clear();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int p = parent.getChildAdapterPosition(child);
            if (p < 0 || p >= adapter.getItemCount() || adapter.getHeaderId(p) < 0 || (i > 0 && !startsGroup(p))) continue;
            View h = header(parent, p);
            int y = child.getTop() - h.getHeight();
            if (i == 0) {
                y = Math.max(parent.getPaddingTop(), y);
                for (int j = 1; j < parent.getChildCount(); j++) {
                    View next = parent.getChildAt(j);
                    int q = parent.getChildAdapterPosition(next);
                    if (q > p && q < adapter.getItemCount() && startsGroup(q)) {
                        y = Math.min(y, next.getTop() - header(parent, q).getHeight() - h.getHeight());
                        break;
                    }
                }
            }
            int x = parent.getPaddingLeft();
            drawn.put(p, new Rect(x, y, x + h.getWidth(), y + h.getHeight()));
            c.save();
            c.translate(x, y);
            h.draw(c);
            c.restore();
        }
    }
}
