// Stand-in for the Kingdee platform class of the same name: an entity type known by its name.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntityMetadataCache;

public class DynamicObjectType {

    private final String name;
    private DataEntityPropertyCollection properties;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The fields of the entity's metadata file (empty when it ships none). */
    public DataEntityPropertyCollection getProperties() {
        if (properties == null) {
            properties = EntityMetadataCache.readProperties(name);
        }
        return properties;
    }
}
