/*
 * Turns price strings into derived amounts with BigDecimal. Two methods return a truncated long
 * and fall back to 0 with a warning log on any exception. The third returns a one-decimal string
 * behind a currency symbol and lets exceptions propagate.
 */
package com.lorlabex.giftstore.utils;

import com.lorlabex.tools.KGLog;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ComputingUtil {

    /**
     * Computes discount × price / 100, rounded with mode 4 (BigDecimal.ROUND_HALF_UP) at the
     * product's scale and then truncated. For example, "80" and "9.99" give 799.20, then 7.99,
     * then 7. A null or non-numeric input returns 0.
     */
    public static long calPkgOriginalPrice(String discount, String price) {
        try {

            BigDecimal bigDiscount = new BigDecimal(discount);
            BigDecimal bigPrice = new BigDecimal(price);
            BigDecimal bigHundred = new BigDecimal("100");

            return bigDiscount
                    .multiply(bigPrice)
                    .divide(bigHundred, 4)
                    .longValue()
                    ;

        } catch (Exception e) {
            KGLog.w("[sdk-log-gift-store]","calPkgOriginalPrice "+e.getMessage());
            return 0;
        }
    }

    /**
     * Computes price × 100 / diamond, rounded half-up at the price's scale and then truncated. For
     * example, "4.99" and 500 give 499.00 / 500, which is 0.998, rounded to 1.00, returned as 1. A
     * diamond of 0 throws ArithmeticException inside the try, so the method returns 0.
     */
    public static long calMysteryDiamondOriginalPrice(String price, long diamond) {
        try {
            BigDecimal bigPrice = new BigDecimal(price);
            BigDecimal bigDiamond = new BigDecimal(diamond);

            return bigPrice
                    .multiply(new BigDecimal("100"))
                    .divide(bigDiamond, 4)
                    .longValue();
        }catch (Exception e){
            KGLog.w("[sdk-log-gift-store]","calMysteryDiamondOriginalPrice "+e.getMessage());
            return 0;
        }
    }

    /**
     * Computes price × (100 / perDiamond) / 1,000,000, rounded half-up to one decimal. For
     * example, "2000000" with perDiamond 4 gives 50000000 / 1000000, returned as symbol + "50.0".
     * The ratio is a float, so a value like 100/3 enters as its binary approximation. A perDiamond
     * of 0 makes the float Infinity, and the BigDecimal constructor then throws to the caller.
     */
    public static String calMysteryOriginalPrice(String price, long perDiamond, String currencySymbol) {
        BigDecimal bigPrice = new BigDecimal(price);
        BigDecimal bigRatio = new BigDecimal(100F / perDiamond);
        BigDecimal bigMillion = new BigDecimal("1000000");

        return currencySymbol + bigPrice
                .multiply(bigRatio)
                .divide(bigMillion, 1, RoundingMode.HALF_UP)
                .toPlainString()
                ;
    }
}
