/*
 * Calls the brm rule engine's callRuleEngine, flattens its response into a list of result maps,
 * and can then pick one field's values out of that list. The plain get methods fetch and parse in
 * one step. The only-prefixed methods parse a response or list the caller already holds. When the
 * response code is not the string 200 or no policy results exist, the methods return an empty list
 * rather than null.
 */
package kd.tsc.tsrbd.business.domain.rule.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class CommonRuleService {

    private static Log logger = LogFactory.getLog(CommonRuleService.class);
    private static CommonRuleService instance;

    /**
     * The instance is created on the first call and reused afterwards; it holds no state of its
     * own between calls.
     */
    public static CommonRuleService getInstance() {
        if (instance == null) {
            instance = new CommonRuleService();
        }
        return instance;
    }

    /**
     * 调用规则引擎
     *
     * @param requestMap 调用参数
     */
    public Map<String, Object> invokeRuleEngine(Map<String, Object> requestMap) {

        return (Map) HRMServiceHelper.invokeHRMPService("brm",
                "IBRMRuleService", "callRuleEngine", new Object[]{requestMap});
    }

    /**
     * 获取规则引擎结果
     */
    public List<Map<String, Object>> getMatchOrDefValue(Map<String, Object> requestMap) {
        List<Map<String, Object>> values = new ArrayList<>();
        Map<String, Object> map = invokeRuleEngine(requestMap);

        // Only a response code equal to the string "200" counts as success. Any other code, a
        // missing code, or a non-string value such as the integer 200 yields an empty list.
        if (map.get("responseCode") != null && map.get("responseCode").equals("200")) {
            List<Map<String, Object>> policyResults = (List) map.get("policyResults");
            if (policyResults == null || policyResults.size() == 0) {
                return values;
            }

            // Order is kept per policy: its rules' match results come first, then its default
            // results. For example, policy P1 with rules A and B plus default D1, and policy P2
            // with only default D2, give [A, B, D1, D2].
            policyResults.forEach(policyResult -> {

                String policyNumber = policyResult.get("policyNumber").toString();
                List<Map<String, Object>> ruleResults = (List<Map<String, Object>>) policyResult.get("ruleResults");
                Map<String, Object> defResults = (Map<String, Object>) policyResult.get("defaultResults");

                if (ruleResults != null && ruleResults.size() > 0) {
                    ruleResults.forEach(ruleResult -> {
                        values.add((Map<String, Object>) ruleResult.get("matchResults"));
                    });
                }
                if (defResults != null) {
                    values.add(defResults);
                }
            });
           return values;
        } else {
            return values;
        }
    }

    /**
     * 这里指返回匹配结果和默认结果
     */
    public List<Map<String, Object>> onlyGetMatchOrDefValue(Map<String, Object> sceneResults) {

        List<Map<String, Object>> values = new ArrayList<>();
        // Uses the same parsing as getMatchOrDefValue, applied to a response the caller already
        // fetched, so no engine call happens here.
        if (sceneResults.get("responseCode") != null && sceneResults.get("responseCode").equals("200")) {
            List<Map<String, Object>> policyResults = (List) sceneResults.get("policyResults");
            if (policyResults == null || policyResults.size() == 0) {
                return values;
            }

            policyResults.forEach(policyResult -> {
                String policyNumber = policyResult.get("policyNumber").toString();
                List<Map<String, Object>> ruleResults = (List<Map<String, Object>>) policyResult.get("ruleResults");
                Map<String, Object> defResults = (Map<String, Object>) policyResult.get("defaultResults");

                if (ruleResults != null && ruleResults.size() > 0) {
                    ruleResults.forEach(ruleResult -> {
                        values.add((Map<String, Object>) ruleResult.get("matchResults"));
                    });
                }

                if (defResults != null) {
                    values.add(defResults);
                }
            });
            return values;
        } else {
            return values;
        }

    }


    /**
     * 获取返回值中的改字段的结果
     */
    public List<Object> getReturnValue(Map<String, Object> requestMap, String param) {
        List<Object> values = new ArrayList<>(4);
        List<Map<String, Object>> matchValues = getMatchOrDefValue(requestMap);
        // Keeps list order and duplicates but drops maps whose value for the key is null or
        // absent. For example, [{x:1},{y:2},{x:1}] with param x gives [1, 1].
        matchValues.forEach(matchValue -> {
            Object value = matchValue.get(param);
            if (value != null) {
                values.add(value);
            }
        });
        return values;
    }


    /**
     * Applies the same filtering as getReturnValue to a list the caller already extracted.
     */
    public List<Object> onlyGetReturnValue(List<Map<String, Object>> matchValues, String param) {
        List<Object> values = new ArrayList<>(4);
        matchValues.forEach(matchValue -> {
            Object value = matchValue.get(param);
            if (value != null) {
                values.add(value);
            }
        });
        return values;
    }
}
