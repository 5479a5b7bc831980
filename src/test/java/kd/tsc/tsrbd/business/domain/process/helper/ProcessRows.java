/*
 * Shared fixtures for the process tests. reset empties the memory store and the service registry
 * and makes user 7 in org 100 current, and each test calls it first. save stores a row, and ref,
 * entries and mulBase build base-data references, entry rows and multi-base-data values. The
 * key/value arguments of save and ref alternate field name and value.
 */
package kd.tsc.tsrbd.business.domain.process.helper;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.ServiceRegistry;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Rows for the process tests, put in through the platform's own calls. */
public final class ProcessRows {

    /**
     * Only static helpers, so no instances.
     */
    private ProcessRows() {
    }

    public static void reset() {
        MemoryStore.clear();
        // The service registry is cleared with the store, so services registered in one test do
        // not reach the next.
        ServiceRegistry.clear();
        RequestContext context = new RequestContext();
        context.setCurrUserId(7L);
        context.setOrgId(100L);
        RequestContext.set(context);
    }

    public static DynamicObject save(String entity, Object... keyValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        // Starts from the entity's empty row rather than a bare DynamicObject, unlike ref.
        DynamicObject row = helper.generateEmptyDynamicObject();
        fill(row, keyValues);
        helper.saveOne(row);
        return row;
    }

    /** A base-data reference as loaded with its row. */
    public static DynamicObject ref(long id, Object... keyValues) {
        // The id is set before the pairs, so an "id" pair would overwrite it.
        DynamicObject row = new DynamicObject();
        row.set("id", id);
        return fill(row, keyValues);
    }

    /** Entry rows, one per reference, under the given field. */
    public static DynamicObjectCollection entries(String field, DynamicObject... refs) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (DynamicObject ref : refs) {
            // Each reference gets its own new row under the field, e.g. entries("rqmtstg",
            // ref(501L), ref(502L)) gives two rows.
            rows.addNew().set(field, ref);
        }
        return rows;
    }

    /** A multi-base-data value. */
    public static DynamicObjectCollection mulBase(long... ids) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (long id : ids) {
            // Each row holds both the reference, under "fbasedataid", and the bare id, under
            // "fbasedataid_id".
            DynamicObject row = rows.addNew();
            row.set("fbasedataid", ref(id));
            row.set("fbasedataid_id", id);
        }
        return rows;
    }

    /**
     * A later pair for the same name overwrites an earlier one. An odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static DynamicObject fill(DynamicObject row, Object... keyValues) {
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        return row;
    }
}
