// Stand-in for the Kingdee platform class of the same name: a list of rows (entry or query result).
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(Collection<DynamicObject> rows) {
        super(rows);
    }

    public kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType getDynamicObjectType() {
        return isEmpty() ? new kd.bos.entity.BasedataEntityType("") : get(0).getDataEntityType();
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject();
        add(row);
        return row;
    }
}
