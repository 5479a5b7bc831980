// Stand-in for the Kingdee platform's data locks: kept as bos_datalock rows in the in-memory store.
package kd.bos.form.operate;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.mutex.impl.MutexLockInfo;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class MutexHelper {

    private static final String LOCK = "bos_datalock";

    public static synchronized boolean require(String entityId, Object pkId, String operateKey, StringBuilder message) {
        return lock(entityId, String.valueOf(pkId), operateKey, "", message);
    }

    public static synchronized boolean require(IFormView view, MutexLockInfo info, StringBuilder message) {
        return lock(info.getEntityNumber(), info.getDataObjId(), info.getOperationKey(), view.getPageId(), message);
    }

    private static boolean lock(String entityId, String pkId, String operateKey, String pageId, StringBuilder message) {
        DynamicObject[] held = MemoryStore.load(LOCK, filters(entityId, pkId, operateKey), null, 1);
        if (held.length > 0) {
            message.append("The data is locked by user ").append(held[0].getString("user"));
            return false;
        }
        DynamicObject row = MemoryStore.newRow(LOCK);
        row.set("entitykey", entityId);
        row.set("objectid", pkId);
        row.set("operationkey", operateKey);
        row.set("user", RequestContext.get().getCurrUserId());
        row.set("pageid", pageId);
        MemoryStore.save(LOCK, new DynamicObject[]{row});
        return true;
    }

    public static synchronized boolean release(String entityId, String operateKey, String pkId) {
        return MemoryStore.delete(LOCK, filters(entityId, pkId, operateKey)) > 0;
    }

    public static synchronized void release(IFormView view) {
        MemoryStore.delete(LOCK, new QFilter("pageid", "=", view.getPageId()).toArray());
    }

    private static QFilter[] filters(String entityId, String pkId, String operateKey) {
        return new QFilter[]{new QFilter("entitykey", "=", entityId), new QFilter("objectid", "=", pkId),
                new QFilter("operationkey", "=", operateKey)};
    }
}
