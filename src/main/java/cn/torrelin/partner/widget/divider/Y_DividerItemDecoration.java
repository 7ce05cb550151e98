package cn.torrelin.partner.widget.divider;

import android.content.Context;

/** The app's own name for the library decoration; subclasses implement getDivider. */
public abstract class Y_DividerItemDecoration extends com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration {
    public Y_DividerItemDecoration(Context context) {
        super(context);
    }
}
