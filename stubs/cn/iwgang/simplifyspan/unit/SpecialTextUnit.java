// Stand-in for SimplifySpan 2.x (not served here): only the members this app calls.
package cn.iwgang.simplifyspan.unit;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

/** Text with its own colour and size (sp). */
public class SpecialTextUnit extends SpannableString {
    public SpecialTextUnit(String text) {
        super(text);
    }

    public SpecialTextUnit setTextColor(int color) {
        setSpan(new ForegroundColorSpan(color), 0, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpecialTextUnit setTextSize(float sizeSp) {
        setSpan(new AbsoluteSizeSpan(Math.round(sizeSp), true), 0, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }
}
