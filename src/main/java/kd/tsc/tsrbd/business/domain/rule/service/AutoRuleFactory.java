/*
 * Returns the single auto-rule service instance obtained from the Singleton holder inside
 * AutoRuleServiceImpl.
 */
package kd.tsc.tsrbd.business.domain.rule.service;

import kd.tsc.tsrbd.business.domain.rule.service.impl.AutoRuleServiceImpl;

public class AutoRuleFactory {

    /**
     * 获取默认的自动调用规则服务
     */
    public static IAutoRuleService getDefaultAutoRuleService() {
        return AutoRuleServiceImpl.Singleton.INSTANCE.getInstance();
    }
}
