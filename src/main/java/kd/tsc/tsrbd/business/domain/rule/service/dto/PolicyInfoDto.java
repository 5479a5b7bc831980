package kd.tsc.tsrbd.business.domain.rule.service.dto;

/**
 * @description: 策略信息
 * @program: kd.tsc.tsrbd.business.domain.rule
 */
public interface PolicyInfoDto {

    /**
     * 策略Id
     */
     public static  final String POLICY_ID = "policyId";

    /**
     * 策略编码
     */
    public static  final String POLICY_NUMBER = "policyNumber";

    /**
     * 策略模式
     */
    public static  final String POLICY_MODE = "policyMode";

    /**
     * 策略匹配信息
     */
    public static  final String RULE_RESULTS = "ruleResults";

    /**
     * 策略默认信息
     */
    public static  final String DEFAULT_RESULTS = "defaultResults";

    /**
     * 人选结果
     */
    public static  final String ROSTER_RESULT = "rosterResults";
}
