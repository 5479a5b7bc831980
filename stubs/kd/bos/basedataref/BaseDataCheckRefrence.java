// Stand-in for the Kingdee platform's base-data reference check: looks for the ids in the rows of the named entities.
package kd.bos.basedataref;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.BasedataEntityType;
import kd.bos.orm.MemoryStore;

public class BaseDataCheckRefrence {

    private final Set<String> checkRefEntityIds = new HashSet<>();
    private boolean draftValidReference;

    public Set<String> getCheckRefEntityIds() {
        return checkRefEntityIds;
    }

    public void setDraftValidReference(boolean draftValidReference) {
        this.draftValidReference = draftValidReference;
    }

    public Map<Object, BaseDataCheckRefrenceResult> checkRef(BasedataEntityType type, Object[] pks) {
        Map<Object, BaseDataCheckRefrenceResult> result = new HashMap<>();
        for (String entity : checkRefEntityIds) {
            for (DynamicObject row : MemoryStore.load(entity, null, null, -1)) {
                for (Object pk : pks) {
                    if (refers(row, MemoryStore.toId(pk), true)) {
                        result.put(pk, new BaseDataCheckRefrenceResult(entity));
                    }
                }
            }
        }
        return result;
    }

    private static boolean refers(DynamicObject row, long pk, boolean top) {
        for (Map.Entry<String, Object> field : row.getValues().entrySet()) {
            Object value = field.getValue();
            if (value instanceof DynamicObject && MemoryStore.toId(value) == pk) {
                return true;
            }
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject entry : (DynamicObjectCollection) value) {
                    if (refers(entry, pk, false)) {
                        return true;
                    }
                }
            } else if (value instanceof Long && (Long) value == pk && !(top && "id".equals(field.getKey()))) {
                return true;
            }
        }
        return false;
    }
}
