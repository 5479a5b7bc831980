package kd.tsc.tsrbd.business.domain.rule.service;

import java.util.List;
import java.util.Map;

/**
 * @description: 规则引擎调用
 * @program: kd.tsc.tsrbd.business.domain.rule
 */
public interface HRMService {

    /**
     * 规则调用
     * @param requestMap bresp 请求参数
     * @return 规则引擎的调用结果解析
     */
    public Map<String, Object> callRuleEngine(Map<String, Object> requestMap);


    /**
     * Batch variant: base fields are passed once, alongside a list of input maps.
     */
    public List<Map<String, Object>> batchCallRuleEngine(Map<String, Object> baseRequestMap,List<Map<String, Object>> inputParamsList);


}
