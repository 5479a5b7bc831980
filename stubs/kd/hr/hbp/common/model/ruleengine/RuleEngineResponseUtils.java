// Stand-in for the Kingdee HR rule engine's response reader: the engine's answer map as a SceneResult.
package kd.hr.hbp.common.model.ruleengine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RuleEngineResponseUtils {

    @SuppressWarnings("unchecked")
    public static SceneResult transferToSceneResult(Map<String, Object> response) {
        SceneResult scene = new SceneResult();
        scene.setResponseCode((String) response.get("responseCode"));
        List<Map<String, Object>> policies = (List<Map<String, Object>>) response.get("policyResults");
        for (Map<String, Object> policy : policies == null ? new ArrayList<Map<String, Object>>() : policies) {
            PolicyResult policyResult = new PolicyResult();
            policyResult.setPolicyNumber((String) policy.get("policyNumber"));
            policyResult.setDefaultResults((Map<String, Object>) policy.get("defaultResults"));
            policyResult.setRosterResults((Map<String, Object>) policy.get("rosterResults"));
            List<Map<String, Object>> rules = (List<Map<String, Object>>) policy.get("ruleResults");
            if (rules != null) {
                List<RuleResult> ruleResults = new ArrayList<>();
                for (Map<String, Object> rule : rules) {
                    RuleResult ruleResult = new RuleResult();
                    ruleResult.setRuleNumber((String) rule.get("ruleNumber"));
                    ruleResult.setMatchResults((Map<String, Object>) rule.get("matchResults"));
                    ruleResults.add(ruleResult);
                }
                policyResult.setRuleResults(ruleResults);
            }
            scene.getPolicyResults().add(policyResult);
        }
        return scene;
    }
}
