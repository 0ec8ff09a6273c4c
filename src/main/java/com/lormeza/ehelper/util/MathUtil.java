package com.lormeza.ehelper.util;

import java.math.BigDecimal;

/**
 * Number formatting for scores and rates.
 */
public class MathUtil {

    /** At most two decimals, trailing zeros dropped: 2.50 gives "2.5", 3.0 gives "3". */
    public static String getDigits(double value) {
        return getDigits(value, 2);
    }

    /** Rounded half up to at most the given decimals, trailing zeros dropped. */
    public static String getDigits(double value, int decimals) {
        // Goes through Double.toString so 2.675 rounds from "2.675" to 2.68, not from its binary
        // value just below, which gives 2.67.
        BigDecimal bd = new BigDecimal(Double.toString(value)).setScale(decimals, BigDecimal.ROUND_HALF_UP);
        bd = bd.stripTrailingZeros();
        // stripTrailingZeros turns 100.00 into 1E+2; scale 0 gives back "100" instead of "1E+2".
        if (bd.scale() < 0) {
            bd = bd.setScale(0);
        }
        return bd.toPlainString();
    }

    /** Rounded half up to exactly the given decimals, trailing zeros kept: 2.5 with 2 gives "2.50". */
    public static String changeDouble(double value, int decimals) {
        return new BigDecimal(Double.toString(value)).setScale(decimals, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
