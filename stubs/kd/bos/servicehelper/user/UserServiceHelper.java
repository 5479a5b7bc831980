// Stand-in for the Kingdee platform's user service: the current user and bos_user rows of the store.
package kd.bos.servicehelper.user;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;

public class UserServiceHelper {

    public static long getCurrentUserId() {
        return RequestContext.get().getCurrUserId();
    }

    /** The user's bos_user fields (e.g. {@code email}), empty when there is no such user. */
    public static Map<String, Object> getUserInfoByID(long userId) {
        DynamicObject[] users = MemoryStore.loadByIds("bos_user", new Object[]{userId});
        return users.length == 0 ? new HashMap<>() : new HashMap<>(users[0].getValues());
    }

    /** One map per user found: its id and the asked fields of its bos_user row. */
    public static List<Map<String, Object>> get(List<Long> userIds, String[] fields, String[] entryFields) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject user : MemoryStore.loadByIds("bos_user", userIds.toArray())) {
            Map<String, Object> info = new HashMap<>();
            info.put("id", user.getPkValue());
            for (String field : fields) {
                info.put(field, user.get(field));
            }
            for (String field : entryFields) {
                info.put(field, user.get(field));
            }
            result.add(info);
        }
        return result;
    }
}
