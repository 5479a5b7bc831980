// Stand-in for the Kingdee platform's permission service: grants nothing unless a test or the host grants it.
package kd.bos.servicehelper.permission;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionServiceHelper {

    private static final Set<Long> SUPER_USERS = ConcurrentHashMap.newKeySet();
    private static final Set<String> GRANTS = ConcurrentHashMap.newKeySet();

    /** Makes the user a super user (the host's user administration). */
    public static void setSuperUser(long userId) {
        SUPER_USERS.add(userId);
    }

    /** Grants the user a permission item on an entity (the host's role assignment). */
    public static void grant(long userId, String entityNum, String permItemId) {
        GRANTS.add(userId + "/" + entityNum + "/" + permItemId);
    }

    public static void clear() {
        SUPER_USERS.clear();
        GRANTS.clear();
    }

    public static boolean isSuperUser(long userId) {
        return SUPER_USERS.contains(userId);
    }

    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        return GRANTS.contains(userId + "/" + entityNum + "/" + permItemId);
    }
}
