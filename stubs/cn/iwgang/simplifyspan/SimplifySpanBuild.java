// Stand-in for SimplifySpan 2.x (not served here): only the members this app calls.
package cn.iwgang.simplifyspan;

import android.text.SpannableStringBuilder;

/** Appends plain text and units (which carry their own spans) into one styled text. */
public class SimplifySpanBuild {
    private final SpannableStringBuilder text = new SpannableStringBuilder();

    public SimplifySpanBuild append(CharSequence textOrUnit) {
        if (textOrUnit != null) text.append(textOrUnit);
        return this;
    }

    public SpannableStringBuilder build() {
        return text;
    }
}
