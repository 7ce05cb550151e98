package cn.torrelin.partner.widget;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

import androidx.annotation.StringRes;

/**
 * Counts down on a "send code" button: while running the button is disabled and shows the seconds
 * left through countFormat; when done it shows the idle text and is enabled again.
 */
public class CustomCountDownTimer extends CountDownTimer {
    private final Activity activity;
    private final TextView view;
    private final int idleText;
    private final int countFormat;

    public CustomCountDownTimer(Activity activity, TextView view, @StringRes int idleText, @StringRes int countFormat,
                                long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.view = view;
        this.idleText = idleText;
        this.countFormat = countFormat;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        view.setEnabled(false);
        view.setText(activity.getString(countFormat, (int) Math.ceil(millisUntilFinished / 1000.0)));
    }

    @Override
    public void onFinish() {
        view.setEnabled(true);
        view.setText(idleText);
    }
}
