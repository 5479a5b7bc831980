package kd.tsc.tsrbd.business.domain.rule;

/**
 * 规则引擎调用统一入口
 */
public interface RuleModal {


    /**
     * 单条规则引擎执行
     * @param context 规则上下文
     */
    void callRuleEngine(RuleContext context);

    /**
     * 批量规则引擎执行
     * @param context 规则上下文
     */
    void batchCallRuleEngine(RuleContext context);
}
