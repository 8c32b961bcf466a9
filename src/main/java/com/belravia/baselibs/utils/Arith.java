/*
 * Subtracts two doubles through BigDecimal values built from their decimal string forms.
 */
package com.belravia.baselibs.utils;

import java.math.BigDecimal;

/**
 * 精确的浮点运算
 */
public class Arith {
    /**
     * 精确减法 a - b
     */
    public static double sub(double a, double b) {
        // Working from the strings, 0.3 - 0.1 gives 0.2 rather than 0.19999999999999998.
        return new BigDecimal(Double.toString(a)).subtract(new BigDecimal(Double.toString(b))).doubleValue();
    }
}
