/*
 * Reads automatic-rule settings and automatic-operation settings for one scene number. Both
 * queries filter on the number of the group the row belongs to and return every matching row.
 */
package kd.tsc.tsrbd.business.domain.rule.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 自动规则配置查询
 */
public class RuleConfigHelper {

    /**
     * 自动规则配置：业务场景（group）、策略（policy）、执行的操作分录（entryoperate.operate）
     */
    private static final HRBaseServiceHelper AUTO_RULE_HELPER = new HRBaseServiceHelper("tsrbd_autorule");

    /**
     * 自动规则操作配置：插件类型（plugintype：op/rpc）、操作或服务信息、参数分录（parentryentity）
     */
    private static final HRBaseServiceHelper AUTO_OPERATE_HELPER = new HRBaseServiceHelper("tsrbd_autooperate");

    private RuleConfigHelper() {
    }

    public static DynamicObject[] getAutoRulesByScene(String sceneNumber) {
        // The rule rows come back with their policy and the entryoperate entries.
        return AUTO_RULE_HELPER.query("id,group,policy,entryoperate", new QFilter("group.number", QCP.equals, sceneNumber).toArray());
    }

    public static DynamicObject[] getAutoOperateByScene(String sceneNumber) {
        // The operation rows come back with both the op fields and the service fields, whichever
        // plugin type each row has.
        return AUTO_OPERATE_HELPER.query("id,group,plugintype,opname,bizobj,cloud,app,servicename,methodname,parentryentity",
                new QFilter("group.number", QCP.equals, sceneNumber).toArray());
    }
}
