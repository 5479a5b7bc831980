// Stand-in for the Kingdee HR platform's field-aware date formatting: dates as yyyy-MM-dd.
package kd.hr.hbp.common.util;

import java.util.Date;

public class HRInteDateTimeUtil {

    public static String formatDate(String entityNumber, String field, Date date) {
        return HRDateTimeUtils.format(date, "yyyy-MM-dd");
    }
}
