// Stand-in for the Kingdee SDK's custom message parameters handed to the message extension point.
package kd.sdk.tsc.common.vo;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

public class CustomMessageParamBo {

    private final Long msgTemplateId;
    private final List<Map<String, Object>> paramList;
    private final String fromType;
    private final JSONObject businessObject;

    public CustomMessageParamBo(Long msgTemplateId, List<Map<String, Object>> paramList, String fromType) {
        this(msgTemplateId, paramList, fromType, null);
    }

    public CustomMessageParamBo(Long msgTemplateId, List<Map<String, Object>> paramList, String fromType,
                                JSONObject businessObject) {
        this.msgTemplateId = msgTemplateId;
        this.paramList = paramList;
        this.fromType = fromType;
        this.businessObject = businessObject;
    }

    public Long getMsgTemplateId() {
        return msgTemplateId;
    }

    public List<Map<String, Object>> getParamList() {
        return paramList;
    }

    public String getFromType() {
        return fromType;
    }

    public JSONObject getBusinessObject() {
        return businessObject;
    }
}
