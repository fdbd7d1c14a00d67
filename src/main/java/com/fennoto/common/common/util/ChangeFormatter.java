/*
 * Computes the gap between a current and an earlier value and formats it as a signed amount or a
 * percentage through NumberUtils.formatDecimal, with difference as the shared step that turns any
 * zero input into zero change.
 */
package com.fennoto.common.common.util;

/**
 * 涨跌格式化器：集中处理差值与涨跌百分比的展示与计算。
 */
public final class ChangeFormatter {

    /**
     * 涨跌百分比，例如 +1.23%。
     */
    public static String formatChangePercent(final double now, final double old) {
        double change = difference(now, old);
        // Skipping the division when change is 0 also avoids dividing by a zero old; for example
        // 101 against 100 gives 1 / 100, which times 100 formats as "+1.00%".
        if (change != 0) {
            change = change / old;
        }
        final String value = NumberUtils.formatDecimal(change * 100, 2);
        return (change > 0 ? "+" + value : value) + "%";
    }

    /**
     * 通用差值格式化，指定保留小数位。
     */
    public static String formatChange(final double now, final double old, final int decimalPlaces) {
        final double change = difference(now, old);
        final String value = NumberUtils.formatDecimal(change, decimalPlaces);
        return change > 0 ? "+" + value : value;
    }

    /**
     * 计算差值，任一输入为 0 时返回 0。
     */
    public static double difference(final double now, final double old) {
        if (now == 0 || old == 0) {
            return 0;
        }
        return now - old;
    }
}
