// Stand-in for the Kingdee platform's entity metadata cache; fields come from metadata/<entity>.json in the resources.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String entityNumber) {
        return TYPES.computeIfAbsent(entityNumber, BasedataEntityType::new);
    }

    /**
     * Stand-in only: reads {"fields": [{"name", "type", "displayName", "mustInput", "mustInputCondition"}]};
     * type is text, integer, long, decimal, date, boolean, basedata, mulbasedata or entry.
     */
    public static DataEntityPropertyCollection readProperties(String entityNumber) {
        DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata/" + entityNumber + ".json")) {
            if (in == null) {
                return properties;
            }
            for (JsonNode field : new ObjectMapper().readTree(in).path("fields")) {
                DynamicProperty property = newProperty(field.path("type").asText("text"));
                property.setName(field.path("name").asText());
                property.setDisplayName(new LocaleString(field.path("displayName").asText(property.getName())));
                property.setMustInput(field.path("mustInput").asBoolean(false));
                property.setMustInputCondition(field.path("mustInputCondition").asText(null));
                properties.add(property);
            }
            return properties;
        } catch (IOException e) {
            throw new IllegalStateException("Bad metadata of " + entityNumber, e);
        }
    }

    private static DynamicProperty newProperty(String type) {
        DynamicProperty property;
        if ("basedata".equals(type)) {
            property = new BasedataProp();
            property.setPropertyType(DynamicObject.class);
        } else if ("mulbasedata".equals(type)) {
            property = new MulBasedataProp();
            property.setPropertyType(DynamicObjectCollection.class);
        } else if ("entry".equals(type)) {
            property = new EntryProp();
            property.setPropertyType(DynamicObjectCollection.class);
        } else {
            property = new FieldProp();
            property.setPropertyType(fieldType(type));
        }
        return property;
    }

    private static Class<?> fieldType(String type) {
        switch (type) {
            case "integer":
                return Integer.class;
            case "long":
                return Long.class;
            case "decimal":
                return BigDecimal.class;
            case "date":
                return Date.class;
            case "boolean":
                return Boolean.class;
            default:
                return String.class;
        }
    }
}
