// Stand-in for Y_DividerItemDecoration 2.0 (not served here): only the members this app calls.
package com.yanyusong.y_divideritemdecoration;

/** Lines on the sides of one item, indexed left, top, right, bottom; a width of 0 means no line. */
public class Y_Divider {
    final int[] color = new int[4];
    final float[] width = new float[4], start = new float[4], end = new float[4];
}
