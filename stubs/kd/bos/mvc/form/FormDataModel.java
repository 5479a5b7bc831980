// Stand-in for the Kingdee platform's form data model: one map-backed DynamicObject.
package kd.bos.mvc.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.MemoryStore;

public class FormDataModel implements IDataModel {

    private DynamicObject dataEntity;
    private boolean changed;
    private String lastCreatedEntry;
    private final Map<String, Integer> currentRows = new HashMap<>();

    public FormDataModel(String entityName) {
        this.dataEntity = MemoryStore.newRow(entityName);
    }

    /** Loads a row as the model's data (the host opening a saved record). */
    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    public DynamicObjectType getDataEntityType() {
        return dataEntity.getDataEntityType();
    }

    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    public Object getValue(String key, int rowIndex) {
        DynamicObject row = entryRow(key, rowIndex);
        return row == null ? getValue(key) : row.get(key);
    }

    /**
     * Unlike the platform, where setting a value fires property-changed events to the form's
     * plugins, this stub only stores the value and marks the model as changed.
     */
    public void setValue(String key, Object value) {
        dataEntity.set(key, toFieldValue(key, value));
        changed = true;
    }

    /** Ids set into a multi-base-data field become its rows (fbasedataid, fbasedataid_id). */
    private Object toFieldValue(String key, Object value) {
        if (!(value instanceof Object[]) || !(dataEntity.getDataEntityType().getProperties().get(key) instanceof MulBasedataProp)) {
            return value;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (Object id : (Object[]) value) {
            DynamicObject ref = new DynamicObject();
            ref.set("id", id);
            DynamicObject row = rows.addNew();
            row.set("fbasedataid", ref);
            row.set("fbasedataid_id", id);
        }
        return rows;
    }

    public void setValue(String key, Object value, int rowIndex) {
        DynamicObject row = entryRow(key, rowIndex);
        if (row == null) {
            setValue(key, value);
        } else {
            row.set(key, value);
            changed = true;
        }
    }

    /** The row at rowIndex of the entry holding field key (else of the entry last given new rows), or null. */
    private DynamicObject entryRow(String key, int rowIndex) {
        for (Object value : dataEntity.getValues().values()) {
            if (value instanceof DynamicObjectCollection && rowIndex >= 0 && rowIndex < ((DynamicObjectCollection) value).size()
                    && ((DynamicObjectCollection) value).get(rowIndex).containsProperty(key)) {
                return ((DynamicObjectCollection) value).get(rowIndex);
            }
        }
        if (lastCreatedEntry != null && rowIndex >= 0 && rowIndex < getEntryEntity(lastCreatedEntry).size()) {
            return getEntryEntity(lastCreatedEntry).get(rowIndex);
        }
        for (Object value : dataEntity.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) value;
                if (rowIndex >= 0 && rowIndex < rows.size()
                        && (rows.get(rowIndex).containsProperty(key) || rows.size() == 1)) {
                    return rows.get(rowIndex);
                }
            }
        }
        return null;
    }

    /** An entry's rows; a sub-entry's are those of the current row of the entry it belongs to. */
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        IDataEntityProperty property = dataEntity.getDataEntityType().findProperty(entryKey);
        String parent = property instanceof EntryProp ? ((EntryProp) property).getParent() : null;
        if (parent != null && getEntryCurrentRowIndex(parent) >= 0) {
            return getEntryEntity(parent).get(getEntryCurrentRowIndex(parent)).getDynamicObjectCollection(entryKey);
        }
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    public int createNewEntryRow(String entryKey) {
        getEntryEntity(entryKey).addNew();
        lastCreatedEntry = entryKey;
        return getEntryEntity(entryKey).size() - 1;
    }

    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) {
            rows[i] = createNewEntryRow(entryKey);
        }
        return rows;
    }

    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    public int getEntryCurrentRowIndex(String entryKey) {
        if (currentRows.containsKey(entryKey) && currentRows.get(entryKey) < getEntryEntity(entryKey).size()) {
            return currentRows.get(entryKey);
        }
        return getEntryEntity(entryKey).isEmpty() ? -1 : 0;
    }

    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        currentRows.put(entryKey, rowIndex);
    }

    /**
     * Empty here, unlike the platform, where beginInit and endInit wrap data loading so that the
     * values set in between raise no change events.
     */
    public void beginInit() {
    }

    public void endInit() {
    }

    public boolean isDataLoaded() {
        return true;
    }

    public boolean getDataChanged() {
        return changed;
    }

    public void setDataChanged(boolean changed) {
        this.changed = changed;
    }

    public void updateCache() {
    }
}
