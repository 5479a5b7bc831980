// Stand-in for the Kingdee HR platform's object helpers.
package kd.hr.hbp.common.util;

public class HRObjectUtils {

    public static boolean isEmpty(Object value) {
        return org.apache.commons.lang3.ObjectUtils.isEmpty(value);
    }
}
