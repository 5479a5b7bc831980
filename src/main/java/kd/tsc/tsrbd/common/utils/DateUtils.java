package kd.tsc.tsrbd.common.utils;

import java.time.LocalDate;
import java.time.LocalTime;

import kd.tsc.tsrbd.common.constants.DateFormatConstants;
import kd.tsc.tsrbd.common.enums.DatePeriodEnum;

public class DateUtils {

    private DateUtils() {
    }

    /**
     * 时间段的开始日期（今天往前推该时间段）
     */
    public static LocalDate getByPeriod(DatePeriodEnum period) {
        return LocalDate.now().minus(period.getPeriod());
    }

    /**
     * 当天开始时间 yyyy-MM-dd 00:00:00
     */
    public static String getDayStartTime(LocalDate date) {
        return date.atStartOfDay().format(DateFormatConstants.NORM_DATETIME_FORM);
    }

    /**
     * 当天结束时间 yyyy-MM-dd 23:59:59
     */
    public static String getDayEndTime(LocalDate date) {
        return date.atTime(LocalTime.of(23, 59, 59)).format(DateFormatConstants.NORM_DATETIME_FORM);
    }
}
