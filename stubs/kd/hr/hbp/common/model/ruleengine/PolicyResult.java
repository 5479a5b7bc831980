// Stand-in for the Kingdee HR rule engine's result of one policy.
package kd.hr.hbp.common.model.ruleengine;

import java.util.List;
import java.util.Map;

public class PolicyResult {

    private String policyNumber;
    private List<RuleResult> ruleResults;
    private Map<String, Object> defaultResults;
    private Map<String, Object> rosterResults;

    public String getPolicyNumber() {
        return policyNumber;
    }

    public void setPolicyNumber(String policyNumber) {
        this.policyNumber = policyNumber;
    }

    public List<RuleResult> getRuleResults() {
        return ruleResults;
    }

    public void setRuleResults(List<RuleResult> ruleResults) {
        this.ruleResults = ruleResults;
    }

    public Map<String, Object> getDefaultResults() {
        return defaultResults;
    }

    public void setDefaultResults(Map<String, Object> defaultResults) {
        this.defaultResults = defaultResults;
    }

    public Map<String, Object> getRosterResults() {
        return rosterResults;
    }

    public void setRosterResults(Map<String, Object> rosterResults) {
        this.rosterResults = rosterResults;
    }
}
