/*
 * Rounds a BigDecimal away from zero to a whole-number string, e.g. 12.01 gives "13"; null gives
 * "0".
 */
package com.lorlabex.giftstore.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BigDecimalUtil {

    public static String toUpLongString(BigDecimal bg) {
        return bg != null ? bg.setScale(0, RoundingMode.UP).toPlainString() : "0";
    }
}
