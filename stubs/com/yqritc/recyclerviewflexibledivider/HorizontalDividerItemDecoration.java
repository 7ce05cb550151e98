// Stand-in for recyclerview-flexibledivider 1.4 (not served here): only the members this app calls.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/** A line of size px and one colour under every item but the last. */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int size;
    private final Paint paint = new Paint();

    private HorizontalDividerItemDecoration(Builder b) {
        size = b.size;
        paint.setColor(b.color);
    }

    private static boolean isLast(View v, RecyclerView parent) {
        RecyclerView.Adapter<?> a = parent.getAdapter();
        return a == null || parent.getChildAdapterPosition(v) >= a.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, isLast(view, parent) ? 0 : size);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            if (isLast(v, parent)) continue;
            float top = v.getBottom() + ((RecyclerView.LayoutParams) v.getLayoutParams()).bottomMargin + v.getTranslationY();
            c.drawRect(v.getLeft(), top, v.getRight(), top + size, paint);
        }
    }

    public static class Builder {
        private final Context context;
        /**
         * With no colour set, the library draws the theme's listDivider drawable, while this stub
         * paints this fixed colour.
         */
        private int size = 1, color = 0xFFDDDDDD;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder size(int px) {
            size = px;
            return this;
        }

        public Builder colorResId(int colorResId) {
            color = ContextCompat.getColor(context, colorResId);
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
