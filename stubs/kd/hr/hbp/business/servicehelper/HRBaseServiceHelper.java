// Stand-in for the Kingdee HR platform's data-access helper of one entity, over the in-memory store.
package kd.hr.hbp.business.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

/**
 * Rows are read, saved and deleted through the in-memory store, and the query and queryOne
 * overloads that take selectFields ignore it, so the full row comes back in this stub, unlike the
 * Kingdee helper, which loads only the listed fields.
 */
public class HRBaseServiceHelper {

    private String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return MemoryStore.newRow(entityName);
    }

    public DynamicObject generateEmptyDynamicObject(String entityName) {
        return MemoryStore.newRow(entityName);
    }

    public DynamicObject[] query(QFilter[] filters) {
        return MemoryStore.load(entityName, filters, null, -1);
    }

    public DynamicObject[] query(QFilter[] filters, String orderBy) {
        return MemoryStore.load(entityName, filters, orderBy, -1);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return MemoryStore.load(entityName, filters, null, -1);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        return MemoryStore.load(entityName, filters, orderBy, -1);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy, int top) {
        return MemoryStore.load(entityName, filters, orderBy, top);
    }

    public DynamicObject[] query(String selectFields, Object[] pks) {
        return MemoryStore.loadByIds(entityName, pks);
    }

    public DynamicObject queryOne(Object pk) {
        DynamicObject[] rows = MemoryStore.loadByIds(entityName, new Object[]{pk});
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject queryOne(QFilter[] filters) {
        return queryOne(null, filters);
    }

    public DynamicObject queryOne(String selectFields, Object pk) {
        return queryOne(pk);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        DynamicObject[] rows = MemoryStore.load(entityName, filters, null, 1);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject queryOne(String selectFields, QFilter filter) {
        return queryOne(selectFields, new QFilter[]{filter});
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = MemoryStore.query(entityName, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject queryOriginalOne(String selectFields, Object pk) {
        return queryOriginalOne(selectFields, new QFilter("id", "=", pk).toArray());
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return MemoryStore.query(entityName, selectFields, filters, null, -1).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters, String orderBy) {
        return MemoryStore.query(entityName, selectFields, filters, orderBy, -1).toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return MemoryStore.query(entityName, selectFields, filters, null, -1);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters, String orderBy) {
        return MemoryStore.query(entityName, selectFields, filters, orderBy, -1);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters, String orderBy, int top) {
        return MemoryStore.query(entityName, selectFields, filters, orderBy, top);
    }

    public DataSet queryDataSet(String algoKey, String selectFields, QFilter[] filters, String orderBy) {
        return new DataSet(MemoryStore.query(entityName, selectFields, filters, orderBy, -1));
    }

    public DynamicObject loadSingle(Object pk) {
        return queryOne(pk);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return loadDynamicObject(new QFilter[]{filter});
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        DynamicObject[] rows = MemoryStore.load(entityName, filters, null, 1);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return MemoryStore.load(entityName, filters, null, -1);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters, String orderBy) {
        return MemoryStore.load(entityName, filters, orderBy, -1);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return MemoryStore.loadByIds(entityName, pks);
    }

    public boolean isExists(QFilter filter) {
        return isExists(new QFilter[]{filter});
    }

    public boolean isExists(QFilter[] filters) {
        return MemoryStore.load(entityName, filters, null, 1).length > 0;
    }

    public boolean isExists(Object pk) {
        return MemoryStore.loadByIds(entityName, new Object[]{pk}).length > 0;
    }

    public int count(String entityName, QFilter[] filters) {
        return MemoryStore.load(entityName, filters, null, -1).length;
    }

    public Object[] save(DynamicObject[] rows) {
        MemoryStore.save(entityName, rows);
        return java.util.Arrays.stream(rows).map(DynamicObject::getPkValue).toArray();
    }

    public DynamicObjectCollection save(DynamicObjectCollection rows) {
        MemoryStore.save(entityName, rows.toArray(new DynamicObject[0]));
        return rows;
    }

    public Object saveOne(DynamicObject row) {
        MemoryStore.save(entityName, new DynamicObject[]{row});
        return row.getPkValue();
    }

    public void update(DynamicObject[] rows) {
        MemoryStore.save(entityName, rows);
    }

    public void updateOne(DynamicObject row) {
        MemoryStore.save(entityName, new DynamicObject[]{row});
    }

    public void updateDatas(DynamicObject[] rows) {
        MemoryStore.save(entityName, rows);
    }

    public void delete(Object pk) {
        MemoryStore.deleteByIds(entityName, new Object[]{pk});
    }

    public void delete(Object[] pks) {
        MemoryStore.deleteByIds(entityName, pks);
    }

    public void deleteOne(Object pk) {
        MemoryStore.deleteByIds(entityName, new Object[]{pk});
    }

    public void updateDataOne(DynamicObject row) {
        MemoryStore.save(entityName, new DynamicObject[]{row});
    }

    public void deleteByFilter(QFilter[] filters) {
        MemoryStore.delete(entityName, filters);
    }
}
