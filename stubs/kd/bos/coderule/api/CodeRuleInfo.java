// Stand-in for the Kingdee platform's code rule: only its enable condition.
package kd.bos.coderule.api;

public class CodeRuleInfo {

    private String enableCondition;

    public String getEnableCondition() {
        return enableCondition;
    }

    public void setEnableCondition(String enableCondition) {
        this.enableCondition = enableCondition;
    }
}
