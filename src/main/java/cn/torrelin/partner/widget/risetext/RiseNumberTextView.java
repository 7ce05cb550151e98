/*
 * Animates the text from 0 to a stored number. The withNumber overloads set the number and the
 * DecimalFormat pattern, and setDuration sets the length. start builds a new ValueAnimator that
 * formats every frame with that pattern and calls the end listener when it finishes.
 */
package cn.torrelin.partner.widget.risetext;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.text.DecimalFormat;

/**
 * A text that counts up from 0 to its number when started: floats with two decimals (grouped
 * thousands unless withNumber(number, false)), ints as whole numbers. The end listener runs when the
 * count reaches the number.
 */
public class RiseNumberTextView extends AppCompatTextView implements RiseNumberBase {

    public interface EndListener {
        void onEndFinish();
    }

    private float number;
    private String pattern = ",##0.00";
    private long duration = 1500;
    private EndListener endListener;

    public RiseNumberTextView(Context context) {
        super(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public RiseNumberTextView withNumber(float number) {
        return withNumber(number, true);
    }

    @Override
    public RiseNumberTextView withNumber(float number, boolean flag) {
        this.number = number;
        // Both patterns keep two decimals. With the flag, 1234.5 ends as 1,234.50 where the locale
        // groups with commas; without it, as 1234.50.
        pattern = flag ? ",##0.00" : "0.00";
        return this;
    }

    @Override
    public RiseNumberTextView withNumber(int number) {
        this.number = number;
        // Intermediate frames round to whole numbers, and 1234 ends as 1,234.
        pattern = ",##0";
        return this;
    }

    @Override
    public RiseNumberTextView setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    @Override
    public void setOnEnd(EndListener callback) {
        endListener = callback;
    }

    @Override
    public void start() {
        // The pattern and number are read now, so withNumber calls made after start do not change
        // a running count.
        DecimalFormat format = new DecimalFormat(pattern);
        ValueAnimator animator = ValueAnimator.ofFloat(0, number).setDuration(duration);
        animator.addUpdateListener(a -> setText(format.format(a.getAnimatedValue())));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                // The listener field is read only when the animation ends, so setOnEnd called
                // after start still takes effect.
                if (endListener != null) endListener.onEndFinish();
            }
        });
        animator.start();
    }
}
