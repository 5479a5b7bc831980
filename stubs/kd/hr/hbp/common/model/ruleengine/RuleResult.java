// Stand-in for the Kingdee HR rule engine's result of one rule.
package kd.hr.hbp.common.model.ruleengine;

import java.util.Map;

public class RuleResult {

    private String ruleNumber;
    private Map<String, Object> matchResults;

    public String getRuleNumber() {
        return ruleNumber;
    }

    public void setRuleNumber(String ruleNumber) {
        this.ruleNumber = ruleNumber;
    }

    public Map<String, Object> getMatchResults() {
        return matchResults;
    }

    public void setMatchResults(Map<String, Object> matchResults) {
        this.matchResults = matchResults;
    }
}
