// Stand-in for PinnedSectionItemDecoration 1.x (not served here): only the members this app calls.
package com.oushangfeng.pinnedsectionitemdecoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws, over the list's top edge, a copy of the item of the pinned view type that heads the first
 * visible item's section; the next such item pushes it up. Optionally draws a divider drawable under
 * every item. Taps on the drawn copy are never intercepted.
 */
public class PinnedHeaderItemDecoration extends RecyclerView.ItemDecoration {
    private final int type, dividerId;
    private final boolean divider;
    private Drawable dividerDrawable;
    private RecyclerView.ViewHolder pinned;

    private PinnedHeaderItemDecoration(Builder b) {
        type = b.type;
        dividerId = b.dividerId;
        divider = b.divider && b.dividerId != 0;
    }

    private Drawable divider(RecyclerView parent) {
        if (dividerDrawable == null) dividerDrawable = ContextCompat.getDrawable(parent.getContext(), dividerId);
        return dividerDrawable;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, divider ? divider(parent).getIntrinsicHeight() : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (!divider) return;
        Drawable d = divider(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            int top = v.getBottom();
            d.setBounds(v.getLeft(), top, v.getRight(), top + d.getIntrinsicHeight());
            d.draw(c);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null || parent.getChildCount() == 0) return;
        int first = parent.getChildAdapterPosition(parent.getChildAt(0)), pos = first;
        while (pos >= 0 && (pos >= adapter.getItemCount() || adapter.getItemViewType(pos) != type)) pos--;
        if (pos < 0) return;
        if (pinned == null) pinned = adapter.createViewHolder(parent, type);
        adapter.bindViewHolder(pinned, pos);
        View h = pinned.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        h.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        h.layout(0, 0, width, h.getMeasuredHeight());
        int offset = 0;
        for (int i = 1; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            int p = parent.getChildAdapterPosition(v);
            if (p > first && p < adapter.getItemCount() && adapter.getItemViewType(p) == type) {
                offset = Math.min(0, v.getTop() - h.getMeasuredHeight());
                break;
            }
        }
        c.save();
        c.translate(parent.getPaddingLeft(), parent.getPaddingTop() + offset);
        h.draw(c);
        c.restore();
    }

    public static class Builder {
        private final int type;
        private int dividerId;
        private boolean divider = true;

        public Builder(int pinnedViewType) {
            type = pinnedViewType;
        }

        public Builder setDividerId(int drawableId) {
            dividerId = drawableId;
            return this;
        }

        public Builder enableDivider(boolean enable) {
            divider = enable;
            return this;
        }

        /** Clicks on the pinned copy are never handled, so this only documents the caller's intent. */
        public Builder disableHeaderClick(boolean disable) {
            // The flag is ignored in this stub, unlike the library, where it decides whether taps
            // on the pinned header are caught.
            return this;
        }

        public PinnedHeaderItemDecoration create() {
            return new PinnedHeaderItemDecoration(this);
        }
    }
}
