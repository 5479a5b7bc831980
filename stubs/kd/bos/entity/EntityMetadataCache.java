// Stand-in for the Kingdee platform's entity metadata cache.
package kd.bos.entity;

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

    public static MainEntityType getDataEntityType(String entityNumber) {
        return TYPES.computeIfAbsent(entityNumber, EntityMetadataCache::read);
    }

    /** The entity's fields and display names from metadata/{entity}.properties ("field=display name"), if shipped. */
    private static MainEntityType read(String entityNumber) {
        MainEntityType type = new BasedataEntityType(entityNumber);
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata/" + entityNumber + ".properties")) {
            if (in != null) {
                Properties fields = new Properties();
                fields.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                fields.stringPropertyNames().forEach(key ->
                        type.addProperty(new DynamicProperty(key, new LocaleString(fields.getProperty(key)))));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return type;
    }
}
