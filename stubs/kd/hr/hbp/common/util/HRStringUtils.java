// Stand-in for the Kingdee HR platform's string helpers.
package kd.hr.hbp.common.util;

public class HRStringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static String[] split(String text, String separator) {
        return org.apache.commons.lang3.StringUtils.split(text, separator);
    }
}
