// Stand-in for the Kingdee platform's entry (sub-table) property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntryProp extends DynamicProperty {

    public boolean isEntryMustInput() {
        return isMustInput();
    }
}
