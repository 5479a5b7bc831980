// Stand-in for the Kingdee HR rule engine's result of one business scene.
package kd.hr.hbp.common.model.ruleengine;

import java.util.ArrayList;
import java.util.List;

public class SceneResult {

    private String responseCode;
    private final List<PolicyResult> policyResults = new ArrayList<>();

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public List<PolicyResult> getPolicyResults() {
        return policyResults;
    }
}
