// Stand-in only (not a platform class): the registry of other applications' services, filled by the caller.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public final class ServiceRegistry {

    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    private ServiceRegistry() {
    }

    /** Registers the implementation of {@code serviceName} in application {@code appId}. */
    public static void register(String appId, String serviceName, Object implementation) {
        SERVICES.put(appId + "/" + serviceName, implementation);
    }

    public static void clear() {
        SERVICES.clear();
    }

    /** Calls the public method of that name and argument count on the registered implementation. */
    public static Object invoke(String appId, String serviceName, String methodName, Object... args) {
        Object service = SERVICES.get(appId + "/" + serviceName);
        if (service == null) {
            throw new KDException(new ErrorCode("service.notfound", "Service not found: " + appId + "/" + serviceName));
        }
        int count = args == null ? 0 : args.length;
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == count) {
                try {
                    method.setAccessible(true);
                    return method.invoke(service, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                            : new KDException(e.getCause(), new ErrorCode("service.error", String.valueOf(e.getCause())));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new KDException(new ErrorCode("service.method", "No method " + methodName + " on " + appId + "/" + serviceName));
    }
}
