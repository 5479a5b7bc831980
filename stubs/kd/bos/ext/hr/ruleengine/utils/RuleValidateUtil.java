// Stand-in for the Kingdee HR rule engine's validation of rule condition and result JSON.
package kd.bos.ext.hr.ruleengine.utils;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.ResultInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleResultInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;

public class RuleValidateUtil {

    public static RuleValidateInfo validCondition(String conditionJson) {
        RuleValidateInfo info = new RuleValidateInfo();
        List<String> messages = info.getMsgList();
        RuleConditionInfo condition = parse(conditionJson, RuleConditionInfo.class, messages);
        if (condition != null && condition.getConditionList().isEmpty()) {
            messages.add("The condition is empty.");
        } else if (condition != null) {
            for (ConditionInfo each : condition.getConditionList()) {
                if (blank(each.getParam()) || blank(each.getOperators())) {
                    messages.add("Condition " + each.getName() + " has no parameter or operator.");
                } else if (blank(each.getValue()) && !each.getOperators().contains("null")) {
                    messages.add("Condition " + each.getName() + " has no value.");
                }
            }
            Set<String> names = condition.getConditionList().stream().map(ConditionInfo::getName).collect(Collectors.toSet());
            int depth = 0;
            for (ConditionExpressInfo express : condition.getConditionExpressList()) {
                if (!names.contains(express.getName())) {
                    messages.add("Expression refers to a missing condition " + express.getName() + ".");
                }
                depth += count(express.getLeftBracket(), '(') - count(express.getRightBracket(), ')');
            }
            if (depth != 0) {
                messages.add("The brackets do not match.");
            }
        }
        info.setSuccess(messages.isEmpty());
        return info;
    }

    public static RuleValidateInfo validRuleResult(String resultJson) {
        RuleValidateInfo info = new RuleValidateInfo();
        List<String> messages = info.getMsgList();
        RuleResultInfo result = parse(resultJson, RuleResultInfo.class, messages);
        if (result != null && result.getResultList().isEmpty()) {
            messages.add("The result is empty.");
        } else if (result != null) {
            for (ResultInfo each : result.getResultList()) {
                if (blank(each.getParam()) || blank(each.getOperators()) || blank(each.getValue())) {
                    messages.add("Result " + each.getDisplayParam() + " is incomplete.");
                }
            }
        }
        info.setSuccess(messages.isEmpty());
        return info;
    }

    private static <T> T parse(String json, Class<T> type, List<String> messages) {
        try {
            T parsed = blank(json) ? null : JSON.parseObject(json, type);
            if (parsed == null) {
                messages.add("The rule is empty.");
            }
            return parsed;
        } catch (RuntimeException e) {
            messages.add("The rule is not valid JSON.");
            return null;
        }
    }

    private static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static int count(String text, char c) {
        return text == null ? 0 : (int) text.chars().filter(ch -> ch == c).count();
    }
}
