// Stand-in for the Kingdee platform's save helper, over the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.MemoryStore;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            MemoryStore.save(row.getDataEntityType().getName(), new DynamicObject[]{row});
        }
        return rows;
    }

    public static void update(DynamicObject[] rows) {
        save(rows);
    }

    /**
     * Always succeeds and ignores the option; Kingdee's save operation runs validation and can
     * report failure.
     */
    public static OperationResult saveOperate(String entityName, DynamicObject[] rows, OperateOption option) {
        MemoryStore.save(entityName, rows);
        OperationResult result = new OperationResult();
        for (DynamicObject row : rows) {
            result.getSuccessPkIds().add(row.getPkValue());
        }
        result.setSuccess(true);
        return result;
    }
}
