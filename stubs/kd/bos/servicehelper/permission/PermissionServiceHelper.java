// Stand-in for the Kingdee platform's permission service: grants are perm_grant rows in the store, none by default.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {

    private static final String GRANT = "perm_grant";
    private static final java.util.Map<String, QFilter> DATA_RULES = new java.util.concurrent.ConcurrentHashMap<>();

    /** Restricts a user's permission item on an entity to the rows the filter matches (a data rule); a test calls it. */
    public static void setDataRule(long userId, String entityNum, String permItemId, QFilter rule) {
        DATA_RULES.put(userId + "/" + entityNum + "/" + permItemId, rule);
    }

    /** True when the rows the filters select also match the user's data rule (or no rule restricts the item). */
    public static boolean matchDataRule(long userId, String appId, String entityNum, String permItemId, QFilter[] filters) {
        QFilter rule = DATA_RULES.get(userId + "/" + entityNum + "/" + permItemId);
        if (rule == null) {
            return true;
        }
        for (DynamicObject row : MemoryStore.load(entityNum, filters, null, -1)) {
            if (rule.test(row)) {
                return true;
            }
        }
        return false;
    }

    public static HasPermOrgResult getAllPermOrgs(Long userId, String orgViewType, String appId, String entityNum, String permItemId) {
        return getAllPermOrgs(userId, appId, entityNum, permItemId);
    }

    /** Grants a user a permission item on an entity in one org (orgId 0: all orgs); a test or the host calls it. */
    public static void grant(long userId, long orgId, String entityNum, String permItemId) {
        DynamicObject row = MemoryStore.newRow(GRANT);
        row.set("user", userId);
        row.set("org", orgId);
        row.set("entity", entityNum);
        row.set("permitem", permItemId);
        MemoryStore.save(GRANT, new DynamicObject[]{row});
    }

    private static DynamicObject[] grants(Long userId, String entityNum, String permItemId) {
        QFilter filter = new QFilter("user", "=", userId).and("entity", "=", entityNum).and("permitem", "=", permItemId);
        return MemoryStore.load(GRANT, filter.toArray(), null, -1);
    }

    public static int checkPermission(Long userId, long orgId, String appId, String entityNum, String permItemId) {
        for (DynamicObject grant : grants(userId, entityNum, permItemId)) {
            if (grant.getLong("org") == 0L || grant.getLong("org") == orgId) {
                return 1;
            }
        }
        return 0;
    }

    public static HasPermOrgResult getAllPermOrgs(Long userId, String appId, String entityNum, String permItemId) {
        boolean all = false;
        List<Long> orgs = new ArrayList<>();
        for (DynamicObject grant : grants(userId, entityNum, permItemId)) {
            all |= grant.getLong("org") == 0L;
            orgs.add(grant.getLong("org"));
        }
        return new HasPermOrgResult(all, all ? new ArrayList<>() : orgs);
    }

    /** Super users are perm_superuser rows (field user) in the store; a test or the host saves them. */
    public static boolean isSuperUser(long userId) {
        return MemoryStore.load("perm_superuser", new QFilter("user", "=", userId).toArray(), null, 1).length > 0;
    }

    public static boolean checkPermission(Long userId, String appId, String entityNum, String permItemId) {
        return grants(userId, entityNum, permItemId).length > 0;
    }
}
