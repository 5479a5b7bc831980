/*
 * Date helpers built on java.time and the JVM's default time zone.
 */
package kd.tsc.tsrbd.common.utils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;

import kd.tsc.tsrbd.common.constants.DateFormatConstants;
import kd.tsc.tsrbd.common.enums.DatePeriodEnum;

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
        // Adds calendar days to the local date-time, then converts through the system default
        // zone; negative days go back in time.
        return Date.from(LocalDateTime.now().plusDays(days).atZone(ZoneId.systemDefault()).toInstant());
    }

    /**
     * 时间段的开始日期（今天往前推该时间段）
     */
    public static LocalDate getByPeriod(DatePeriodEnum period) {
        // When the month before is shorter, the day is clamped to that month's last day, so a 31st
        // steps back to the 28th, 29th or 30th.
        return LocalDate.now().minus(period.getPeriod());
    }

    /**
     * 当天开始时间 yyyy-MM-dd 00:00:00
     */
    public static String getDayStartTime(LocalDate date) {
        // Uses the shared NORM_DATETIME_FORM formatter, so the text layout follows that constant.
        return date.atStartOfDay().format(DateFormatConstants.NORM_DATETIME_FORM);
    }

    /**
     * 当天结束时间 yyyy-MM-dd 23:59:59
     */
    public static String getDayEndTime(LocalDate date) {
        // Ends at the whole second 23:59:59; any time within the last second of the day falls
        // after it.
        return date.atTime(LocalTime.of(23, 59, 59)).format(DateFormatConstants.NORM_DATETIME_FORM);
    }
}
