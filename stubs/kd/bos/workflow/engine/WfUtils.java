// Stand-in for the Kingdee platform's workflow utilities.
package kd.bos.workflow.engine;

public class WfUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }
}
