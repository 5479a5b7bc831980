// Stand-in for the Kingdee platform's transaction handle: a rollback restores the store as it was when opened.
package kd.bos.db.tx;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;

public class TXHandle implements AutoCloseable {

    private final Map<String, Map<Long, DynamicObject>> snapshot = MemoryStore.snapshot();
    private boolean rollback;

    public void commit() {
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (rollback) {
            // Puts the whole store back as it was when the handle opened, so writes made outside
            // this handle are undone too, unlike a database rollback.
            MemoryStore.restore(snapshot);
        }
    }
}
