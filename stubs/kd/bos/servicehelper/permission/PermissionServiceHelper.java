// Stand-in for the Kingdee platform's permission service: grants nothing unless a test or the host grants it.
package kd.bos.servicehelper.permission;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {

    private static final Set<Long> SUPER_USERS = ConcurrentHashMap.newKeySet();
    private static final Map<String, HasPermOrgResult> PERM_ORGS = new ConcurrentHashMap<>();

    public static void clear() {
        SUPER_USERS.clear();
        PERM_ORGS.clear();
    }

    public static void grantSuperUser(long userId) {
        SUPER_USERS.add(userId);
    }

    /** Grants a permission item on an entity in the given orgs. */
    public static void grantOrgs(long userId, String entityNum, String permItemId, List<Long> orgIds) {
        PERM_ORGS.put(userId + "/" + entityNum + "/" + permItemId, new HasPermOrgResult(false, orgIds));
    }

    /** Grants a permission item on an entity in all orgs. */
    public static void grantAllOrgs(long userId, String entityNum, String permItemId) {
        PERM_ORGS.put(userId + "/" + entityNum + "/" + permItemId, new HasPermOrgResult(true, Collections.emptyList()));
    }

    public static boolean isSuperUser(long userId) {
        return SUPER_USERS.contains(userId);
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNum, String permItemId) {
        return PERM_ORGS.getOrDefault(userId + "/" + entityNum + "/" + permItemId,
                new HasPermOrgResult(false, Collections.emptyList()));
    }
}
