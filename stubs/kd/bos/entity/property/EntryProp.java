// Stand-in for the Kingdee platform's entry (sub-table) property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntryProp extends DynamicProperty {

    private String parent;

    public boolean isEntryMustInput() {
        return isMustInput();
    }

    /** The entry whose rows hold this sub-entry, or null for an entry of the head. */
    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }
}
