package kd.tsc.tsrbd.business.domain.rule.service.dto;

/**
 * @description: 规则引擎返回信息
 * @program: kd.tsc.tsrbd.business.domain.rule
 */
public interface RuleEngineResultDto {

    /**
     * 返回编码
     */
     public static  final String RESPONSE_CODE = "responseCode";

    /**
     * 返回信息
     */
    public static  final String RESPONSE_DESC = "responseDesc";

    /**
     * 返回策略结果
     */
    public static  final String POLICY_RESULTS = "policyResults";

    /**
     * 执行开始时间
     */
    public static  final String EXECUTE_START_TIME = "executeStartTime";

    /**
     * 处理消耗时长
     */
    public static  final String EXECUTE_COST_TIME = "executeCostTime";
}
