// Stand-in for the Kingdee HR rule engine's JSON helpers: the JSON this module stores is already the newest form.
package kd.bos.ext.hr.ruleengine.utils;

public class RuleUtil {

    public static String getNewestConditionValue(String conditions) {
        return conditions;
    }

    public static String getNewestResultValue(String results) {
        return results;
    }
}
