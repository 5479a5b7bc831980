package kd.tsc.tsrbd.business.domain.rule.service.dto;

/**
 * @description:规则信息
 * @program: kd.tsc.tsrbd.business.domain.rule
 */
public interface RuleDesignInfoDto {

    /**
     *  规则Id
     */
     public static  final String RULE_DESIGNID = "ruleDesignId";

    /**
     * 规则编码
      */
    public static  final String RULE_NUMBER = "ruleNumber";

    /**
     * 匹配结果
     */
    public static  final String MATCH_RESULTS = "matchResults";

}
