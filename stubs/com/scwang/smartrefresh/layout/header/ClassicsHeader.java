// Stand-in for SmartRefreshLayout 1.0.x (not served here): only the members this app calls.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Pull-down header: a state line and, after the first successful refresh, the last-update time. */
public class ClassicsHeader extends LinearLayout {
    public static final int PULL = 0, RELEASE = 1, REFRESHING = 2, DONE = 3, FAILED = 4;
    private static final String[] TEXTS = {"下拉可以刷新", "释放立即刷新", "正在刷新...", "刷新完成", "刷新失败"};
    public static String REFRESH_HEADER_LASTTIME = "上次更新 M-d HH:mm";
    protected DateFormat mFormat;
    private TextView title, time;

    public ClassicsHeader(Context context) {
        super(context);
        init();
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClassicsHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ClassicsHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Builds just two text lines. The library's header also has an arrow and a progress icon,
     * which this stub leaves out.
     */
    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        mFormat = new SimpleDateFormat(REFRESH_HEADER_LASTTIME, Locale.getDefault());
        addView(title = new TextView(getContext()));
        addView(time = new TextView(getContext()));
        title.setTextSize(16);
        time.setTextSize(12);
        time.setVisibility(View.GONE);
        onStateChanged(PULL);
    }

    /** Shows the text of a refresh state; DONE also stamps the last-update time. */
    public void onStateChanged(int state) {
        title.setText(TEXTS[state]);
        if (state == DONE) {
            time.setText(mFormat.format(new Date()));
            time.setVisibility(View.VISIBLE);
        }
    }
}
