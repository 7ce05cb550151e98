/*
 * Contract for an animated number view: set the target number and duration, optionally an end
 * callback, then call start. withNumber and setDuration return the view so calls can be chained.
 */
package cn.torrelin.partner.widget.risetext;

public interface RiseNumberBase {
    RiseNumberTextView withNumber(float number);

    RiseNumberTextView withNumber(float number, boolean flag);

    RiseNumberTextView withNumber(int number);

    RiseNumberTextView setDuration(long duration);

    void setOnEnd(RiseNumberTextView.EndListener callback);

    void start();
}
