/*
 * Lists the comparison operators for rule-engine conditions and results, each with its operator
 * token, a Chinese display name and a resource key. getEnum turns a token back into its constant,
 * and getName gives the label for display.
 */
package kd.tsc.tsrbd.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 规则引擎条件与结果的操作符
 */
public enum RuleEngineEnum {

    EQUAL("=", "等于", "RuleEngineEnum_0"),
    NOT_EQUAL("!=", "不等于", "RuleEngineEnum_1"),
    GREATER_THAN(">", "大于", "RuleEngineEnum_2"),
    GREATER_EQUAL(">=", "大于等于", "RuleEngineEnum_3"),
    LESS_THAN("<", "小于", "RuleEngineEnum_4"),
    LESS_EQUAL("<=", "小于等于", "RuleEngineEnum_5"),
    IN("in", "在...之中", "RuleEngineEnum_6"),
    NOT_IN("not in", "不在...之中", "RuleEngineEnum_7"),
    CONTAINS("like", "包含", "RuleEngineEnum_8"),
    NOT_CONTAINS("not like", "不包含", "RuleEngineEnum_9"),
    STARTS_WITH("startswith", "以...开头", "RuleEngineEnum_10"),
    ENDS_WITH("endswith", "以...结尾", "RuleEngineEnum_11"),
    IS_OR_IS_SUB("isorissub", "是/...的下级", "RuleEngineEnum_12"),
    IS_NULL("is null", "为空", "RuleEngineEnum_13"),
    IS_NOT_NULL("is not null", "不为空", "RuleEngineEnum_14");

    private final String value;
    private final String name;
    private final String resKey;

    RuleEngineEnum(String value, String name, String resKey) {
        this.value = value;
        this.name = name;
        this.resKey = resKey;
    }

    public String getValue() {
        return value;
    }

    /**
     * Passes the Chinese name, resKey and project tsc-tsrbd-common to ResManager.loadKDString with
     * no format arguments, so the text returned depends on the platform's resource lookup, not on
     * this enum alone.
     */
    public String getName() {
        return ResManager.loadKDString(name, resKey, "tsc-tsrbd-common", new Object[0]);
    }

    public static RuleEngineEnum getEnum(String value) {
        // Tokens match exactly and case-sensitively: "in" gives IN, but "IN", "not  in" with two
        // spaces, or null give no match, since each.value is never null.
        for (RuleEngineEnum each : values()) {
            if (each.value.equals(value)) {
                return each;
            }
        }
        // Callers must handle null for an unknown token.
        return null;
    }
}
