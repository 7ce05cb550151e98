package cn.torrelin.partner.widget.chart;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Chart values that are counts, shown as whole numbers.
 */
public class IntValueFormatter extends ValueFormatter {
    @Override
    public String getFormattedValue(float value) {
        return String.valueOf(Math.round(value));
    }
}
