/*
 * Joins Span pieces in list order into one SpannableStringBuilder, each styled only over its own
 * characters.
 */
package com.biz.span;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.util.List;

public class SpanUtil {

    public static CharSequence getFormattedText(List<Span> spans) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (Span span : spans) {
            // Null text is skipped entirely, adding no characters or styles.
            if (span.text == null) {
                continue;
            }
            int start = builder.length();
            builder.append(span.text);
            // For "Total: " then "12", the second piece covers 7 to 9.
            int end = builder.length();
            if (span.foregroundColor != null) {
                builder.setSpan(new ForegroundColorSpan(span.foregroundColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (span.absoluteSize > 0) {
                // true means dp; a size of 0, the default, leaves the text size unchanged.
                builder.setSpan(new AbsoluteSizeSpan(span.absoluteSize, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }
}
