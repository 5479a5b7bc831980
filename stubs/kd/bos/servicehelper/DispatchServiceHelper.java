// Stand-in for the Kingdee platform's cross-application service call: answered by the ServiceRegistry.
package kd.bos.servicehelper;

public class DispatchServiceHelper {

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        // cloudId is ignored here; the platform also uses it to route the call.
        return ServiceRegistry.invoke(appId, serviceName, methodName, params);
    }
}
