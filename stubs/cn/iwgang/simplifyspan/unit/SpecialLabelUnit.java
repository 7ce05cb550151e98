// Stand-in for SimplifySpan 2.x (not served here): only the members this app calls.
package cn.iwgang.simplifyspan.unit;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

/** Text drawn as a label: a rounded background (and optional border) with the text centred on it. */
public class SpecialLabelUnit extends SpannableString {
    private final Label label = new Label();

    public SpecialLabelUnit(String text, int textColor, float textSizePx, int bgColor) {
        super(text);
        label.textColor = textColor;
        label.textSize = textSizePx;
        label.bgColor = bgColor;
        setSpan(label, 0, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public SpecialLabelUnit setLabelBgRadius(float radius) {
        label.radius = radius;
        return this;
    }

    public SpecialLabelUnit setPadding(int padding) {
        label.padding = padding;
        return this;
    }

    public SpecialLabelUnit showBorder(int color, float width) {
        label.borderColor = color;
        label.borderWidth = width;
        return this;
    }

    /** 2 centres the label in the line; anything else sits it on the line's bottom. */
    public SpecialLabelUnit setGravity(int gravity) {
        label.gravity = gravity;
        return this;
    }

    public SpecialLabelUnit setLabelBgSize(int width, int height) {
        label.bgWidth = width;
        label.bgHeight = height;
        return this;
    }

    private static class Label extends ReplacementSpan {
        int textColor, bgColor, borderColor, padding, gravity, bgWidth, bgHeight;
        float textSize, radius, borderWidth;

        private TextPaint paint(Paint base) {
            TextPaint p = new TextPaint(base);
            p.setTextSize(textSize);
            return p;
        }

        private float width(Paint p, CharSequence text, int start, int end) {
            return bgWidth > 0 ? bgWidth : p.measureText(text, start, end) + 2 * padding;
        }

        private float height(Paint p) {
            return bgHeight > 0 ? bgHeight : p.descent() - p.ascent() + padding;
        }

        @Override
        public int getSize(Paint base, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            TextPaint p = paint(base);
            if (fm != null) {
                base.getFontMetricsInt(fm);
                int extra = (int) Math.ceil(height(p)) - (fm.descent - fm.ascent);
                if (extra > 0) {
                    fm.ascent -= extra / 2;
                    fm.descent += extra - extra / 2;
                    fm.top = Math.min(fm.top, fm.ascent);
                    fm.bottom = Math.max(fm.bottom, fm.descent);
                }
            }
            return (int) Math.ceil(width(p, text, start, end));
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint base) {
            TextPaint p = paint(base);
            float w = width(p, text, start, end), h = height(p);
            float t = gravity == 2 ? top + (bottom - top - h) / 2 : bottom - h;
            RectF r = new RectF(x, t, x + w, t + h);
            p.setStyle(Paint.Style.FILL);
            p.setColor(bgColor);
            canvas.drawRoundRect(r, radius, radius, p);
            if (borderWidth > 0) {
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(borderWidth);
                p.setColor(borderColor);
                r.inset(borderWidth / 2, borderWidth / 2);
                canvas.drawRoundRect(r, radius, radius, p);
                p.setStyle(Paint.Style.FILL);
            }
            p.setColor(textColor);
            p.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, start, end, r.centerX(), r.centerY() - (p.descent() + p.ascent()) / 2, p);
        }
    }
}
