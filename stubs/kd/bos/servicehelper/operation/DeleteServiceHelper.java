// Stand-in for the Kingdee platform's delete helper, over the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static int delete(String entityName, QFilter[] filters) {
        return MemoryStore.delete(entityName, filters);
    }

    public static void delete(kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type, Object[] pks) {
        MemoryStore.deleteByIds(type.getName(), pks);
    }
}
