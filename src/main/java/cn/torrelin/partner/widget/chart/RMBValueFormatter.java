package cn.torrelin.partner.widget.chart;

import com.biz.util.PriceUtil;
import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Chart values that are amounts in fen, shown in yuan: 12345 gives "￥123.45".
 */
public class RMBValueFormatter extends ValueFormatter {
    @Override
    public String getFormattedValue(float value) {
        return PriceUtil.formatRMB(Math.round(value));
    }
}
