// Stand-in for the Kingdee platform's permission service: nothing is granted unless granted here.
package kd.bos.servicehelper.permission;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionServiceHelper {

    private static final Set<String> GRANTS = ConcurrentHashMap.newKeySet();

    public static boolean checkPermission(Long userId, String appId, String entityNum, String permItemId) {
        return GRANTS.contains(key(userId, appId, entityNum, permItemId));
    }

    /** Stand-in only: grants a user a permission item on an entity of an app (a test or the example does). */
    public static void grant(Long userId, String appId, String entityNum, String permItemId) {
        GRANTS.add(key(userId, appId, entityNum, permItemId));
    }

    /** Stand-in only: withdraws every grant. */
    public static void clear() {
        GRANTS.clear();
    }

    private static String key(Long userId, String appId, String entityNum, String permItemId) {
        return userId + "/" + appId + "/" + entityNum + "/" + permItemId;
    }
}
