// Stand-in for the Kingdee platform's user service: users are bos_user rows in the store.
package kd.bos.servicehelper.user;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;

public class UserServiceHelper {

    public static long getCurrentUserId() {
        return RequestContext.get().getCurrUserId();
    }

    /** The user's fields (e.g. {@code email}), empty when there is no such user. */
    public static Map<String, Object> getUserInfoByID(long userId) {
        DynamicObject[] users = MemoryStore.loadByIds("bos_user", new Object[]{userId});
        return users.length == 0 ? new HashMap<>() : new HashMap<>(users[0].getValues());
    }
}
