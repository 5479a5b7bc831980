// Stand-in for the Kingdee platform class of the same name: an entity type known by its name, with its properties
// (declared by the entity's metadata file, or learnt as plain properties from the fields its rows are given).
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType {

    private final String name;
    private final Map<String, IDataEntityProperty> properties = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public synchronized void addProperty(IDataEntityProperty property) {
        properties.put(property.getName(), property);
    }

    /** The property of that name, or null when the entity's metadata has none. */
    public synchronized IDataEntityProperty findProperty(String name) {
        return properties.get(name);
    }

    public synchronized DataEntityPropertyCollection getProperties() {
        DataEntityPropertyCollection collection = new DataEntityPropertyCollection();
        collection.addAll(properties.values());
        return collection;
    }

    /** Adds a plain property for a field a row of this type is given, unless the type has it already. */
    public synchronized void registerProperty(String field) {
        if (!properties.containsKey(field)) {
            properties.put(field, new DynamicProperty(field, new LocaleString(field)));
        }
    }
}
