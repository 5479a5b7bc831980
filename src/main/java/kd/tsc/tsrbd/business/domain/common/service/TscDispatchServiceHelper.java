/*
 * Forwards a named script call through DispatchServiceHelper to service IscApicService, method
 * invokeScriptApi2, under the "isc" and "iscb" targets. The arguments are the method name, the
 * parameter map and an empty string. The reply map is turned into a fastjson JSONObject.
 */
package kd.tsc.tsrbd.business.domain.common.service;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;

public class TscDispatchServiceHelper {

    public static final Log log = LogFactory.getLog(TscDispatchServiceHelper.class);

    public static final String ISC = "isc";
    public static final String ISCB = "iscb";
    public static final String ISCAPICSERVICE = "IscApicService";

    public static final String INVOKESCRIPTAPI2 = "invokeScriptApi2";

    public static JSONObject invokeBizServiceByMap(String methodName, Map<String, Object> params) {
        try{
             // Overwrites params with the reply. If the call throws, the assignment never happens,
             // so the log line in the catch block still shows the request parameters.
             params = (Map<String, Object>) DispatchServiceHelper.invokeBizService(
                    ISC, ISCB, ISCAPICSERVICE, INVOKESCRIPTAPI2, new Object[]{methodName, params, ""});
        }catch (Exception e){
            log.error("DispatchService to isc : methodName [{}] params [{}] return error {}", methodName, params, e);
            throw e;
        }
        // Serialising to a JSON string and parsing it again turns the reply map into a JSONObject.
        return JSONObject.parseObject(JSONObject.toJSONString(params));
    }

}
