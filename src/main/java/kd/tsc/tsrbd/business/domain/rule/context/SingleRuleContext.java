/*
 * In the single-record variant, the input is one map and the engine's SceneResult is stored.
 * afterExecute then runs, and subclasses can read the result through getSceneResult.
 */
package kd.tsc.tsrbd.business.domain.rule.context;

import java.util.HashMap;
import java.util.Map;

import kd.hr.hbp.common.model.ruleengine.SceneResult;

/**
 * 规则引擎上下文（单笔规则）
 */
public abstract class SingleRuleContext extends AbstractRuleContext {

    /**
     * 业务场景输入参数,执行前捕获的数据
     */
    private Map<String, Object> inputParams;

    /**
     * 业务场景结果，执行后捕获的数据
     */
    private SceneResult sceneResult;


    /**
     * 业务场景输入参数
     *
     * @return 业务场景输入参数
     */
    @Override
    public Object getInputParams() {
        // An empty map is created on first access and stored, so callers can fill it in place.
        if (this.inputParams == null) {
            this.inputParams = new HashMap<>();
            return this.inputParams;
        }
        return this.inputParams;
    }

    /**
     * 业务场景结果
     *
     * @param sceneResult 业务场景执行结果
     */
    @Override
    public void setSceneResult(Object sceneResult) {
        // The result is stored before afterExecute so that hook sees it; a value that is not a
        // SceneResult throws ClassCastException.
        this.sceneResult = (SceneResult)sceneResult;
        afterExecute();
    }


    public SceneResult getSceneResult() {
        return this.sceneResult;
    }

    public void setInputParams(Map<String, Object> inputParams) {
        this.inputParams = inputParams;
    }
}
