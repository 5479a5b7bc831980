package kd.tsc.tsrbd.common.utils;

import java.time.LocalDateTime;
import java.time.ZoneId;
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

    /** 当前时间之后若干天 */
    public static Date afterNowDateTime(int days) {
        return Date.from(LocalDateTime.now().plusDays(days).atZone(ZoneId.systemDefault()).toInstant());
    }
}
