/*
 * Swaps the classic pull-to-refresh header's last-update wording for Chinese labels, shown as
 * month-day then 24-hour time (for example 3-7 14:05:09). A static block changes the shared
 * template once, and each constructor installs its own formatter.
 */
package cn.torrelin.partner.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class RefreshHeader extends ClassicsHeader {

    static {
        // Assigned when this class first loads, so it changes the parent's static template for
        // every ClassicsHeader in the process, including plain ones created afterwards.
        REFRESH_HEADER_LASTTIME = "上次更新 M-d HH:mm:ss";
    }

    public RefreshHeader(Context context) {
        super(context);
        // Set after the parent constructor has run, so any formatter chosen there is overwritten;
        // every constructor repeats this so that inflated and code-built headers match.
        this.mFormat = new SimpleDateFormat("最后更新 M-d HH:mm:ss", Locale.CHINA);
    }

    public RefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mFormat = new SimpleDateFormat("最后更新 M-d HH:mm:ss", Locale.CHINA);
    }

    public RefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mFormat = new SimpleDateFormat("最后更新 M-d HH:mm:ss", Locale.CHINA);
    }

    public RefreshHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mFormat = new SimpleDateFormat("最后更新 M-d HH:mm:ss", Locale.CHINA);
    }
}
