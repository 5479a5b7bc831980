package kd.tsc.tsrbd.common.utils;

import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

    private DateUtils() {
    }

    public static Date nowDateTime() {
        return new Date();
    }
}
