// Stand-in for MPAndroidChart 3.1 (not served here): only the members this app calls.
package com.github.mikephil.charting.components;

/** The chart's description; this app only turns it off, and the stand-in draws none. */
public class Description extends ComponentBase {
}
