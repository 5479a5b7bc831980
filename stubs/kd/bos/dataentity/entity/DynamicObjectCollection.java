// Stand-in for the Kingdee platform class of the same name: a list of rows (entry or query result).
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type;

    public DynamicObjectCollection() {
    }

    /**
     * The parent argument is ignored here, unlike the platform collection, which keeps it for
     * getParent.
     */
    public DynamicObjectCollection(kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type, Object parent) {
        this.type = type;
    }

    public DynamicObjectCollection(Collection<DynamicObject> rows) {
        super(rows);
    }

    public kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType getDynamicObjectType() {
        if (type != null) {
            return type;
        }
        return isEmpty() ? new kd.bos.entity.BasedataEntityType("") : get(0).getDataEntityType();
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject();
        add(row);
        return row;
    }
}
