// Stand-in for the Kingdee platform's permission service: grants nothing unless a test or the host grants it.
package kd.bos.servicehelper.permission;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionServiceHelper {

    private static final Set<String> GRANTS = ConcurrentHashMap.newKeySet();

    public static void grant(long userId, long orgId, String appId, String entityNum, String permItemId) {
        GRANTS.add(userId + "/" + orgId + "/" + appId + "/" + entityNum + "/" + permItemId);
    }

    public static void clear() {
        GRANTS.clear();
    }

    /** 1 when granted, else 0. */
    public static int checkPermission(Long userId, Long orgId, String appId, String entityNum, String permItemId) {
        return GRANTS.contains(userId + "/" + orgId + "/" + appId + "/" + entityNum + "/" + permItemId) ? 1 : 0;
    }
}
