// Stand-in for the Kingdee HR rule engine's rule result JSON.
package kd.bos.ext.hr.ruleengine.infos;

import java.util.ArrayList;
import java.util.List;

public class RuleResultInfo {

    private List<ResultInfo> resultList = new ArrayList<>();

    public List<ResultInfo> getResultList() {
        return resultList;
    }

    public void setResultList(List<ResultInfo> resultList) {
        this.resultList = resultList;
    }
}
