/*
 * Holds what a rule engine request needs (application, scene and business-unit numbers plus policy
 * ids) and turns it into the map returned by getBaseMap. setAutoRulesConfig fills these fields
 * from a rule configuration record. The scene comes from its group, the application from the scene
 * found through RuleBizHelper, and the business unit from the current request's organisation
 * unless one is already set. It also appends one policy id. Calling setBuNumber before
 * setAutoRulesConfig keeps the given unit and skips the organisation lookup. Subclasses supply
 * input parameters and result handling, and the protected helpers flatten PolicyResult lists into
 * rule results, default results, match maps or one value per match.
 */
package kd.tsc.tsrbd.business.domain.rule.context;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.ruleengine.PolicyResult;
import kd.hr.hbp.common.model.ruleengine.RuleResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.business.domain.rule.RuleContext;
import kd.tsc.tsrbd.business.domain.rule.helper.RuleBizHelper;

/**
 * 规则引擎上下文统一处理
 */
public abstract class AbstractRuleContext implements RuleContext {

    /**
     * The logger is per instance but uses the AbstractRuleContext category, so subclass messages
     * share it.
     */
    protected final Log logger = LogFactory.getLog(AbstractRuleContext.class);
    /**
     * 应用标识
     */
    private String bizApp;
    /**
     * 业务场景编码
     */
    private String sceneNumber;
    /**
     * 业务单元编码
     */
    private String buNumber;

    /**
     * 执行策略ID集合
     */
    private List<Long> executePolicyIds = Lists.newArrayListWithExpectedSize(16);

    /**
     * 构建Map结构，供规则引擎使用
     */
    @Override
    public Map<String, Object> getBaseMap() {
        Map<String, Object> requestMap = Maps.newHashMapWithExpectedSize(16);
        // Checks run in order bizApp, sceneNumber, buNumber, and any empty one yields a new empty
        // map rather than a partial one; with bizApp and sceneNumber set but buNumber null the
        // result is {}.
        if (HRStringUtils.isEmpty(this.bizApp)) {
            return new HashMap<>();
        }
        requestMap.put("bizApp", this.bizApp);
        if (HRStringUtils.isEmpty(this.sceneNumber)) {
            return new HashMap<>();
        }
        requestMap.put("sceneNumber", this.sceneNumber);
        if (HRStringUtils.isEmpty(this.buNumber)) {
            return new HashMap<>();
        }
        requestMap.put("buNumber", this.buNumber);
        // The live list is stored, not a copy, so ids added later also appear in a map already
        // returned.
        requestMap.put("executePolicyIds", this.executePolicyIds);
        return requestMap;
    }


    /**
     * 根据自动规则条件配置DY，捕获核心参数信息
     *
     * @param configDy 自动规则条件配置DY
     */
    @Override
    public void setAutoRulesConfig(DynamicObject configDy) {
        // 设置业务场景编码
        this.sceneNumber = configDy.getString("group.number");
        logger.info("AbstractRuleContext.setAutoRulesConfig.scene:[{}]",this.sceneNumber);
        // 设置应用标识
        DynamicObject scene = RuleBizHelper.getSceneByNumber(this.sceneNumber);
        // The application number comes from the scene record's bizappid, not from the
        // configuration record itself.
        this.bizApp = scene.getString("bizappid.number");
        logger.info("AbstractRuleContext.setAutoRulesConfig.bizApp:[{}]",this.bizApp);
        // 设置业务单元编码
        if (Objects.isNull(this.buNumber)) {
            // The organisation id of the current request is loaded through the cached "bos_org"
            // helper to get its number.
            long orgId = RequestContext.get().getOrgId();
            HRBaseServiceHelper orgHelper = ServiceHelperCache.getHrBaseServiceHelper("bos_org");
            DynamicObject orgDy = orgHelper.loadSingle(orgId);
            this.buNumber = orgDy.getString("number");
        }
        logger.info("AbstractRuleContext.setAutoRulesConfig.buNumber:[{}]",this.buNumber);
        // 设置策略ID
        long policyId = configDy.getLong("policy.id");
        // Each call appends, and duplicates are not removed; applying the same configuration twice
        // lists its policy id twice.
        this.executePolicyIds.add(policyId);
        logger.info("AbstractRuleContext.setAutoRulesConfig.executePolicyIds:[{}]",this.executePolicyIds);
    }

    /**
     * 规则引擎返回规则结果
     *
     * @param policyResultList 策略执行结果集
     * @return 规则执行结果集
     */
    protected List<RuleResult> getRuleResult(List<PolicyResult> policyResultList) {
        List<RuleResult> list = Lists.newArrayListWithExpectedSize(16);
        // Rule results are concatenated in policy order; policies with 2 and 3 rule results give a
        // list of 5.
        for (PolicyResult policyResult : policyResultList) {
            List<RuleResult> ruleResults = policyResult.getRuleResults();
            list.addAll(ruleResults);
        }
        return list;
    }

    /**
     * 规则引擎返回批量规则的默认返回结果
     *
     * @param policyResultList 策略执行结果集
     * @return 规则执行结果集
     */
    protected List<Map<String, Object>> getBatchRuleList(List<PolicyResult> policyResultList) {
        List<Map<String, Object>> list = Lists.newArrayListWithExpectedSize(16);
        for (PolicyResult policyResult : policyResultList) {
            Map<String, Object> defaultResults = policyResult.getDefaultResults();
            // One entry per policy is added as returned, with no merging of maps.
            list.add(defaultResults);
        }
        return list;
    }

    /**
     * 规则引擎返回规则结果集中的匹配结果
     *
     * @param ruleResultList 规则执行结果集
     * @return 匹配结果集
     */
    protected List<Map<String, Object>> getMatchResults(List<RuleResult> ruleResultList) {
        List<Map<String, Object>> list = Lists.newArrayListWithExpectedSize(16);
        for (RuleResult ruleResult : ruleResultList) {
            Map<String, Object> matchResults = ruleResult.getMatchResults();
            list.add(matchResults);
        }
        return list;
    }

    /**
     * 规则引擎返回规则结果集中的匹配结果，用于决策集合
     *
     * @param flag           规则结果的决策标识
     * @param matchResults   匹配结果集
     * @param <T>            泛型
     * @return 决策集合
     */
    protected <T> T analysisMatchResults(List<Map<String, Object>> matchResults, String flag) {
        List<Object> result = Lists.newArrayListWithExpectedSize(matchResults.size());
        for (Map<String, Object> matchResult : matchResults) {
            // A match map lacking the flag contributes null, so the output size equals the input
            // size; [{a=1},{b=2}] with flag "a" gives [1, null].
            result.add(matchResult.get(flag));
        }
        // The cast is unchecked: T must accept a List, or the caller fails with ClassCastException
        // on assignment.
        return (T) result;
    }

    /**
     * 设置业务场景执行结果后执行的业务方法
     */
    protected abstract void afterExecute();

    public void setBuNumber(String buNumber) {
        logger.info("AbstractRuleContext.setBuNumber:[{}]",buNumber);
        this.buNumber = buNumber;
    }

    public void setBizApp(String bizApp) {
        this.bizApp = bizApp;
    }

    public void setSceneNumber(String sceneNumber) {
        this.sceneNumber = sceneNumber;
    }

    /**
     * Ids are appended to the existing list rather than replacing it, so ids set earlier stay.
     */
    public void setExecutePolicyIds(List<Long> executePolicyIds) {
        logger.info("AbstractRuleContext.setExecutePolicyIds:[{}]",executePolicyIds);
        this.executePolicyIds.addAll(executePolicyIds);
    }
}
