/*
 * Compares the device clock against a fixed millisecond threshold.
 */
package com.ixvilia.widget;

// 设备时间是否可信（早于 2020 年视为未校准，不上报带时间的下单事件）
public class DateUtil {
    private static final long MIN_TIME = 1577836800000L; // 2020-01-01 UTC

    public static boolean isValid() {
        return System.currentTimeMillis() >= MIN_TIME;
    }
}
