/*
 * Decimal arithmetic and display formatting built on BigDecimal. Most methods return Number whose
 * runtime type is BigDecimal, and formatPlain and formatAmount rely on this when they cast it
 * back. Doubles enter through BigDecimal.valueOf, which uses their shortest decimal text, so
 * add(0.1, 0.2) yields exactly 0.3.
 */
package com.cylanex.sdk.core.util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * 精确的十进制运算
 */
public class BigDecimalHelper {

    /**
     * 文本转数字，空或无法解析时为0
     */
    public static Number format(String value) {
        // A null value throws NullPointerException on trim, and unparseable text throws
        // NumberFormatException; both are RuntimeExceptions, so both become zero.
        try {
            return new BigDecimal(value.trim());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * 显示用的数字文字，去掉末尾的0，例如 "4.50" 为 "4.5"，"10.00" 为 "10"
     */
    public static String formatPlain(String value) {
        return ((BigDecimal) format(value)).stripTrailingZeros().toPlainString();
    }

    /**
     * 按 mode 保留 scale 位小数，例如 12.341 以 UP 保留两位为 12.35
     */
    public static Number format(Number value, int scale, RoundingMode mode) {
        // Going through toString takes a Double as its printed decimal, so 0.1 stays 0.1 rather
        // than becoming its binary expansion.
        return new BigDecimal(value.toString()).setScale(scale, mode);
    }

    /**
     * 显示用的金额文字，例如 12.349 以 DOWN 保留两位为 "12.34"
     */
    public static String formatAmount(Number value, int scale, RoundingMode mode) {
        return ((BigDecimal) format(value, scale, mode)).toPlainString();
    }

    public static String getCurrencySymbol() {
        return "¥";
    }

    public static Number add(double a, double b) {
        return BigDecimal.valueOf(a).add(BigDecimal.valueOf(b));
    }

    public static Number subtract(double a, double b) {
        return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b));
    }

    public static Number multiply(double a, double b) {
        return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b));
    }

    public static double divide(double a, double b) {
        // DECIMAL64 keeps 16 significant digits with half-even rounding, so 1/3 gives
        // 0.3333333333333333; a b of zero throws ArithmeticException.
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), MathContext.DECIMAL64).doubleValue();
    }

    public static Number multiplyOperation(double a, double b) {
        return multiply(a, b);
    }
}
