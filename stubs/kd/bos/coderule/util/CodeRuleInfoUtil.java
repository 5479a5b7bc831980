// Stand-in for the Kingdee platform's code rule helper: a condition is "field op value" parts joined by "and".
package kd.bos.coderule.util;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class CodeRuleInfoUtil {

    public static boolean isMatchConditions(CodeRuleInfo info, DynamicObject dataEntity) {
        String condition = info.getEnableCondition();
        if (condition == null || condition.trim().isEmpty()) {
            return true;
        }
        for (String part : condition.trim().split("(?i)\\s+and\\s+")) {
            String[] words = part.trim().split("\\s+", 3);
            String value = words.length > 2 ? words[2].replaceAll("^'|'$", "") : null;
            if (!new QFilter(words[0], words[1], value).test(dataEntity)) {
                return false;
            }
        }
        return true;
    }
}
