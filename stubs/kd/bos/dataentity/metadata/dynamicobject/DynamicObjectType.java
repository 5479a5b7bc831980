// Stand-in for the Kingdee platform class of the same name: an entity type known by its name, with its properties
// (declared by the entity's metadata file, or learnt as plain properties from the fields its rows are given).
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType {

    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public synchronized void addProperty(IDataEntityProperty property) {
        properties.removeIf(existing -> existing.getName().equals(property.getName()));
        properties.add(property);
    }

    /** Adds a plain property for a field a row of this type is given, unless the type has it already. */
    public synchronized void registerProperty(String field) {
        if (properties.get(field) == null) {
            properties.add(new DynamicProperty(field, new LocaleString(field)));
        }
    }
}
