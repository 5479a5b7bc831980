package kd.tsc.tsrbd.business.domain.rule;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 规则引擎上下文
 */
public interface RuleContext {


    /**
     * 构建Map结构，供规则引擎使用,包含如下：
     * Key {
     *   bizApp：应用标识
     *   sceneNumber：场景编码
     *   buNumber：组织编码
     *   executePolicyIds：需要执行的策略ID集合
     * }
     */
    Map<String, Object> getBaseMap();

    /**
     * 获取业务场景参数，framework根据业务场景的参数类型决定
     */
    <T> T getInputParams();

    /***
     * 设置业务场景的执行结果
     * @param sceneResult 业务场景执行结果
     */
    void setSceneResult(Object sceneResult);

    /**
     * 设置自动规则条件配置DY，提供给framework执行策略决策
     * @param dyObject 自动规则条件配置DY
     */
    void setAutoRulesConfig(DynamicObject dyObject);
}
