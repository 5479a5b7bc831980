// Stand-in for the Kingdee platform's entity metadata cache.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.ext.hr.metadata.prop.MulQueryProp;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Object>> OPERATIONS = new ConcurrentHashMap<>();

    /** Declares an operation of an entity (its "permission" item id and "name" texts), as the entity's metadata would. */
    public static void putDataEntityOperate(String entityNumber, String operateKey, Map<String, Object> operate) {
        OPERATIONS.put(entityNumber + "/" + operateKey, operate);
    }

    public static Map<String, Object> getDataEntityOperate(String entityNumber, String operateKey) {
        return OPERATIONS.get(entityNumber + "/" + operateKey);
    }

    /**
     * Each type is read once and then cached, from a properties file on the class path rather than
     * the platform's designed metadata; a missing file here gives a base-data type with no fields.
     */
    public static MainEntityType getDataEntityType(String entityNumber) {
        return TYPES.computeIfAbsent(entityNumber, EntityMetadataCache::read);
    }

    /**
     * The entity's fields, in file order, from metadata/{entity}.properties ("field=display name"), if shipped.
     * Optional lines "field.type=" (text, integer, long, decimal, date, boolean, basedata, mulbasedata, entry),
     * "field.mustInput=true" and "field.mustInputCondition=" give the field's type and must-input rule;
     * a combo (type combo) lists its items as "field.items=value:name,value:name"; ".type=bill" makes a bill entity;
     * "field.entity=" names the entity a base-data field refers to, "field.parent=" the entry a sub-entry belongs to.
     */
    private static MainEntityType read(String entityNumber) {
        Map<String, String> lines = new LinkedHashMap<>();
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata/" + entityNumber + ".properties")) {
            if (in != null) {
                new Properties() {
                    @Override
                    public synchronized Object put(Object key, Object value) {
                        return lines.put((String) key, (String) value);
                    }
                }.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        MainEntityType type = "bill".equals(lines.get(".type"))
                ? new BillEntityType(entityNumber) : new BasedataEntityType(entityNumber);
        lines.forEach((key, value) -> {
            if (key.indexOf('.') < 0) {
                DynamicProperty property = newProperty(lines.getOrDefault(key + ".type", "text"));
                property.setName(key);
                property.setDisplayName(new LocaleString(value));
                property.setMustInput(Boolean.parseBoolean(lines.get(key + ".mustInput")));
                property.setMustInputCondition(lines.get(key + ".mustInputCondition"));
                if (property instanceof BasedataProp) {
                    ((BasedataProp) property).setBaseEntityId(lines.get(key + ".entity"));
                } else if (property instanceof EntryProp) {
                    ((EntryProp) property).setParent(lines.get(key + ".parent"));
                }
                if (property instanceof ComboProp) {
                    for (String item : lines.getOrDefault(key + ".items", "").split(",")) {
                        String[] valueName = item.split(":", 2);
                        ((ComboProp) property).getComboItems().add(new ValueMapItem(null, valueName[0],
                                new LocaleString(valueName.length > 1 ? valueName[1] : valueName[0])));
                    }
                }
                type.addProperty(property);
            }
        });
        return type;
    }

    private static DynamicProperty newProperty(String type) {
        DynamicProperty property;
        if ("basedata".equals(type)) {
            property = new BasedataProp();
            property.setPropertyType(DynamicObject.class);
        } else if ("mulbasedata".equals(type)) {
            property = new MulBasedataProp();
            property.setPropertyType(DynamicObjectCollection.class);
        } else if ("mulquery".equals(type)) {
            property = new MulQueryProp();
            property.setPropertyType(DynamicObjectCollection.class);
        } else if ("combo".equals(type)) {
            property = new ComboProp();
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
