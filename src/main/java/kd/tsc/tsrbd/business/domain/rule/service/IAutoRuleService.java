package kd.tsc.tsrbd.business.domain.rule.service;

import java.util.List;
import java.util.Map;

/**
 * 自动调用规则服务
 *
 */
public interface IAutoRuleService {
    /**
     * 自动调用规则，并将规则返回值赋给指定字段
     *
     * @param sceneNumber 场景编码
     * @param entityType  实体类型
     * @param field       字段
     * @param inputParams 入参集合
     * @return true:成功，false:失败
     */
    boolean execute(String sceneNumber, String entityType, String field,
                    Map<String, Object> inputParams);

    /**
     * 批量自动调用规则
     * @param baseRequestMap 请求的基本参数
     * @param inputParamsList 入参集合
     */
    boolean executeBatch(Map<String, Object> baseRequestMap,List<Map<String, Object>> inputParamsList);
}
