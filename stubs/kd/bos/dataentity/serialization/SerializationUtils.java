// Stand-in for the Kingdee platform's JSON serialization helpers: rows become JSON objects of their values.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class SerializationUtils {

    public static <T> T fromJsonString(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    public static String toJsonString(Object value) {
        return JSON.toJSONString(plain(value));
    }

    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((DynamicObject) value).getValues().forEach((key, each) -> map.put(key, plain(each)));
            return map;
        }
        if (value instanceof Object[]) {
            value = java.util.Arrays.asList((Object[]) value);
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            ((Collection<?>) value).forEach(each -> list.add(plain(each)));
            return list;
        }
        return value;
    }
}
