/*
 * Names the three match modes a rule evaluation can use; it has no behavior.
 */
package kd.tsc.tsrbd.business.domain.rule.service.matchrule;

public enum MatchRule {
    /**
     * 已选名单中存在的，直接返回true
     */
    LIST_MATCH,
    /**
     * 执行规则条件判定
     */
    RULE_MATCH,
    /**
     * 规则条件和名单都不存在的默认匹配使用
     */
    DEFAULT_MATCH;
}
