// Stand-in for the Kingdee HR platform's micro-service call: answered by the ServiceRegistry.
package kd.hr.hbp.business.servicehelper;

import kd.bos.servicehelper.ServiceRegistry;

public class HRMServiceHelper {

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] params) {
        return ServiceRegistry.invoke(appId, serviceName, methodName, params);
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        return ServiceRegistry.invoke(appId, serviceName, methodName, params);
    }
}
