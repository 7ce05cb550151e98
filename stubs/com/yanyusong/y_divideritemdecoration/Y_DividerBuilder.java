// Stand-in for Y_DividerItemDecoration 2.0 (not served here): only the members this app calls.
package com.yanyusong.y_divideritemdecoration;

/** Widths and paddings are in dp. */
public class Y_DividerBuilder {
    private final Y_Divider divider = new Y_Divider();

    public Y_DividerBuilder setLeftSideLine(boolean isHave, int color, float widthDp, float startPaddingDp, float endPaddingDp) {
        return set(0, isHave, color, widthDp, startPaddingDp, endPaddingDp);
    }

    public Y_DividerBuilder setTopSideLine(boolean isHave, int color, float widthDp, float startPaddingDp, float endPaddingDp) {
        return set(1, isHave, color, widthDp, startPaddingDp, endPaddingDp);
    }

    public Y_DividerBuilder setRightSideLine(boolean isHave, int color, float widthDp, float startPaddingDp, float endPaddingDp) {
        return set(2, isHave, color, widthDp, startPaddingDp, endPaddingDp);
    }

    public Y_DividerBuilder setBottomSideLine(boolean isHave, int color, float widthDp, float startPaddingDp, float endPaddingDp) {
        return set(3, isHave, color, widthDp, startPaddingDp, endPaddingDp);
    }

    private Y_DividerBuilder set(int side, boolean isHave, int color, float widthDp, float startPaddingDp, float endPaddingDp) {
        divider.color[side] = color;
        divider.width[side] = isHave ? widthDp : 0;
        divider.start[side] = startPaddingDp;
        divider.end[side] = endPaddingDp;
        return this;
    }

    /**
     * Unlike the library's builder, which returns a new divider from each create(), this stub
     * hands back its one shared divider, so a set call after create() still changes every divider
     * already handed out.
     */
    public Y_Divider create() {
        return divider;
    }
}
