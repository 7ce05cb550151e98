package com.biz.util;

import java.math.BigDecimal;
import java.util.Locale;

public class PriceUtil {

    /**
     * Formats an amount in fen as yuan, e.g. 12345 gives "￥123.45".
     */
    public static String formatRMB(long fen) {
        return "￥" + BigDecimal.valueOf(fen, 2).toPlainString();
    }

    /**
     * Formats a ratio as a percentage with two decimals, e.g. 0.1234f gives "12.34%".
     */
    public static String getPercent(float ratio) {
        return String.format(Locale.CHINA, "%.2f%%", ratio * 100);
    }
}
