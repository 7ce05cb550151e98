// Stand-in for Y_DividerItemDecoration 2.0 (not served here): only the members this app calls.
package com.yanyusong.y_divideritemdecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Offsets each item by the widths of its divider's lines and draws the lines in those gaps. */
public abstract class Y_DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final float density;
    private final Paint paint = new Paint();

    public Y_DividerItemDecoration(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public abstract Y_Divider getDivider(int itemPosition);

    private Y_Divider divider(View child) {
        return getDivider(((RecyclerView.LayoutParams) child.getLayoutParams()).getViewLayoutPosition());
    }

    private int px(float dp) {
        return (int) (dp * density + 0.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Y_Divider d = divider(view);
        if (d == null) outRect.set(0, 0, 0, 0);
        else outRect.set(px(d.width[0]), px(d.width[1]), px(d.width[2]), px(d.width[3]));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            Y_Divider d = divider(v);
            if (d == null) continue;
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) v.getLayoutParams();
            int l = v.getLeft() - lp.leftMargin, t = v.getTop() - lp.topMargin, r = v.getRight() + lp.rightMargin, b = v.getBottom() + lp.bottomMargin;
            int lw = px(d.width[0]), tw = px(d.width[1]), rw = px(d.width[2]), bw = px(d.width[3]);
            line(c, d, 0, l - lw, t - tw, l, b + bw, true);
            line(c, d, 1, l - lw, t - tw, r + rw, t, false);
            line(c, d, 2, r, t - tw, r + rw, b + bw, true);
            line(c, d, 3, l - lw, b, r + rw, b + bw, false);
        }
    }

    /** Draws one side's line over the given band, shortened by its start/end paddings along it. */
    private void line(Canvas c, Y_Divider d, int side, int l, int t, int r, int b, boolean vertical) {
        if (d.width[side] <= 0) return;
        paint.setColor(d.color[side]);
        int s = px(d.start[side]), e = px(d.end[side]);
        if (vertical) c.drawRect(l, t + s, r, b - e, paint);
        else c.drawRect(l + s, t, r - e, b, paint);
    }
}
