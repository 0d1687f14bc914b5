package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

public class CalculateUtils {

    /** The quotient, cut to an int: dev(41, 2.0) gives 20. */
    public static int dev(double value, double divisor) {
        return (int) (value / divisor);
    }
}
