// Stand-in for MPAndroidChart 3.1 (not served here): only the members this app calls.
package com.github.mikephil.charting.utils;

/** Turns values into pixels of the content rectangle, for the x range and one axis' y range. */
public class Transformer {
    private final ViewPortHandler viewPort;
    private float xMin, xRange = 1, yMin, yRange = 1;

    public Transformer(ViewPortHandler viewPort) {
        this.viewPort = viewPort;
    }

    public void prepare(float xMin, float xMax, float yMin, float yMax) {
        this.xMin = xMin;
        this.xRange = xMax > xMin ? xMax - xMin : 1;
        this.yMin = yMin;
        this.yRange = yMax > yMin ? yMax - yMin : 1;
    }

    public float pixelX(float x) {
        return viewPort.getContentRect().left + viewPort.getTransX() + (x - xMin) / xRange * viewPort.getContentRect().width() * viewPort.getScaleX();
    }

    public float pixelY(float y) {
        return viewPort.getContentRect().bottom - (y - yMin) / yRange * viewPort.getContentRect().height();
    }
}
