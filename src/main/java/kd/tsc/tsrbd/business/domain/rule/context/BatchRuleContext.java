/*
 * In the batch variant, input parameters are a list of maps. The engine's result is cast to a list
 * of maps and passed to buildBizSceneResult, then afterExecute runs.
 */
package kd.tsc.tsrbd.business.domain.rule.context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 批量规则上下文
 */
public abstract class BatchRuleContext extends AbstractRuleContext {


    /**
     * 业务场景输入参数,执行前捕获的数据
     */
    private List<Map<String, Object>> inputParamList;


    /**
     * 业务场景输入参数
     *
     * @return 业务场景输入参数
     */
    @Override
    public Object getInputParams() {
        // An empty list is created on first access and stored, so later callers get the same list
        // and can add to it.
        if (this.inputParamList == null) {
            this.inputParamList = new ArrayList<>();
            return this.inputParamList;
        }
        return this.inputParamList;
    }

    /**
     * 业务场景结果
     *
     * @param sceneResult 业务场景执行结果
     */
    @Override
    public void setSceneResult(Object sceneResult) {
        // Any result that is not a List fails here with ClassCastException, before
        // buildBizSceneResult or afterExecute run.
        List<Map<String, Object>> sceneResultList = (List<Map<String, Object>>)sceneResult;
        buildBizSceneResult(sceneResultList);
        afterExecute();
    }

    /**
     * 根据业务场景执行结果构建业务结果
     *
     * @param sceneResultList 业务场景执行结果
     */
    protected abstract void buildBizSceneResult(List<Map<String, Object>> sceneResultList);

    /**
     * 设置业务场景入参
     *
     * @param inputParamList 业务场景入参
     */
    public void setInputParamList(List<Map<String, Object>> inputParamList) {
        this.inputParamList = inputParamList;
    }
}
