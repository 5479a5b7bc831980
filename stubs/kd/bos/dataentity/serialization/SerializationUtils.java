// Stand-in for the Kingdee platform's JSON serialization: plain JSON; a DynamicObject as a map of its values.
package kd.bos.dataentity.serialization;

import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;

public class SerializationUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static <T> T fromJsonString(String json, Class<T> type) {
        try {
            if (type == DynamicObject.class) {
                DynamicObject row = new DynamicObject();
                MAPPER.readValue(json, Map.class).forEach((key, value) -> row.set(String.valueOf(key), value));
                return type.cast(row);
            }
            return MAPPER.readValue(json, type);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
