/*
 * Turns strings into numbers without throwing: null, empty or unparsable input yields zero, and
 * formatFloat rounds a float to a given number of decimals.
 */
package com.lordevex.edu.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberParser {


    /**
     * Rounds half up. The float is converted exactly, so 2.675f (really
     * 2.67499995…) rounds to "2.67" with scale = 2.
     */
    public static String formatFloat(float value,int scale){
        return String.valueOf(new BigDecimal(value).setScale(scale, RoundingMode.HALF_UP));
    }

    public static double parseDouble(String valueStr) {
        if (TextUtils.isEmpty(valueStr)) return 0;
        double value = 0;
        try {
            // Double.valueOf trims surrounding whitespace and accepts exponents, so " 1e3 " gives
            // 1000.0.
            value = Double.valueOf(valueStr);
        } catch (Exception e) {

        }
        return value;
    }

    public static float parseFloat(String valueStr) {
        if (TextUtils.isEmpty(valueStr)) return 0;

        float value = 0;
        try {
            value = Float.valueOf(valueStr);
        } catch (Exception e) {

        }
        return value;
    }

    public static int parseInt(String valueStr) {
        if (TextUtils.isEmpty(valueStr)) return 0;
        int value = 0;
        try {
            // Integer.valueOf rejects surrounding spaces, decimals such as "1.5" and values
            // outside the int range, so each of these returns 0.
            value = Integer.valueOf(valueStr);
        } catch (Exception e) {

        }
        return value;
    }

    public static long parseLong(String valueStr) {
        if (TextUtils.isEmpty(valueStr)) return 0;
        long value = 0;
        try {
            value = Long.valueOf(valueStr);
        } catch (Exception e) {

        }
        return value;
    }
}
