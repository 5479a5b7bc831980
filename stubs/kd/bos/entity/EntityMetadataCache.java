// Stand-in for the Kingdee platform's entity metadata cache: an entity's shipped metadata file (classpath
// metadata/<entity>.json with types, or metadata/<entity>.properties with display names) declares its fields.
package kd.bos.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.ComboProp;
import kd.bos.ext.hr.metadata.prop.MulQueryProp;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String entityNumber) {
        return TYPES.computeIfAbsent(entityNumber, EntityMetadataCache::read);
    }

    /** The entity's fields from metadata/{entity}.json, else display names from metadata/{entity}.properties ("field=display name"), if shipped. */
    private static MainEntityType read(String entityNumber) {
        MainEntityType type = readJson(entityNumber);
        if (type != null) {
            return type;
        }
        MainEntityType plain = new BasedataEntityType(entityNumber);
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata/" + entityNumber + ".properties")) {
            if (in != null) {
                Properties fields = new Properties();
                fields.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                fields.stringPropertyNames().forEach(key ->
                        plain.addProperty(new DynamicProperty(key, new LocaleString(fields.getProperty(key)))));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return plain;
    }

    /** Reads {"type": "bill"|"basedata", "fields": {key: {"type": "text"|"combo"|"mulquery", "displayName": .., "items": {value: name}}}}. */
    private static MainEntityType readJson(String entityNumber) {
        JSONObject metadata;
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata/" + entityNumber + ".json")) {
            if (in == null) {
                return null;
            }
            metadata = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        MainEntityType type = "bill".equals(metadata.getString("type"))
                ? new BillEntityType(entityNumber) : new BasedataEntityType(entityNumber);
        JSONObject fields = metadata.getJSONObject("fields");
        for (String key : fields == null ? new java.util.HashSet<String>() : fields.keySet()) {
            JSONObject field = fields.getJSONObject(key);
            String fieldType = field.getString("type");
            DynamicProperty property;
            if ("combo".equals(fieldType)) {
                ComboProp combo = new ComboProp();
                JSONObject items = field.getJSONObject("items");
                items.forEach((value, name) -> combo.getComboItems()
                        .add(new ValueMapItem(null, value, new LocaleString(String.valueOf(name)))));
                property = combo;
            } else if ("mulquery".equals(fieldType)) {
                property = new MulQueryProp();
            } else {
                property = new DynamicProperty();
            }
            property.setName(key);
            property.setDisplayName(new LocaleString(field.getString("displayName") == null ? key : field.getString("displayName")));
            type.addProperty(property);
        }
        return type;
    }
}
