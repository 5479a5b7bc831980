// Stand-in for the Kingdee SDK's GPT custom-parameter extension point.
package kd.sdk.tsc.tsrbd.extpoint.gpt;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface IGptCustomParamService {

    default void setCustomPositionJdTitle(Map<String, String> titleMap) {
    }

    default long setCustomGptId(DynamicObject dynamicObject) {
        return 0L;
    }

    default void addOrUpdateCustomParam(long gptId, Map<String, String> param, DynamicObject dynamicObject) {
    }
}
