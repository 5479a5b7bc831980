// Stand-in for the Kingdee platform's code rules: one running number per entity.
package kd.bos.servicehelper.coderule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleServiceHelper {

    private static final Map<String, AtomicLong> NUMBERS = new ConcurrentHashMap<>();

    public static String getNumber(String entityName, DynamicObject row, String mainOrgId) {
        return String.format("%06d", NUMBERS.computeIfAbsent(entityName, key -> new AtomicLong()).incrementAndGet());
    }
}
