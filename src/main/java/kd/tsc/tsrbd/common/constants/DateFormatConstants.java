/*
 * Defines one datetime pattern, plus a formatter built once from that pattern.
 */
package kd.tsc.tsrbd.common.constants;

import java.time.format.DateTimeFormatter;

public class DateFormatConstants {

    public static final String NORM_DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * DateTimeFormatter is immutable, so one shared instance serves every caller.
     */
    public static final DateTimeFormatter NORM_DATETIME_FORM = DateTimeFormatter.ofPattern(NORM_DATETIME_PATTERN);

    private DateFormatConstants() {
    }
}
