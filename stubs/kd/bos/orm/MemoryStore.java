// Stand-in only (not a platform class): the one in-memory store under every data-access entry point.
package kd.bos.orm;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

public final class MemoryStore {

    private static final Map<String, Map<Long, DynamicObject>> TABLES = new ConcurrentHashMap<>();
    /** Entities kept in another entity's table, as the metadata maps them (resource entitytables.properties). */
    private static final Properties SHARED_TABLES = sharedTables();

    private MemoryStore() {
    }

    /** Empties the store (tests call it between cases). */
    public static void clear() {
        TABLES.clear();
    }

    private static Properties sharedTables() {
        Properties tables = new Properties();
        try (InputStream in = MemoryStore.class.getResourceAsStream("/entitytables.properties")) {
            if (in != null) {
                tables.load(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return tables;
    }

    private static Map<Long, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(SHARED_TABLES.getProperty(entity, entity), key -> java.util.Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    /** A copy of every table, for a transaction to restore on rollback. */
    public static Map<String, Map<Long, DynamicObject>> snapshot() {
        Map<String, Map<Long, DynamicObject>> copy = new LinkedHashMap<>();
        TABLES.forEach((entity, rows) -> {
            Map<Long, DynamicObject> table = new LinkedHashMap<>();
            synchronized (rows) {
                rows.forEach((id, row) -> table.put(id, row.copy()));
            }
            copy.put(entity, table);
        });
        return copy;
    }

    public static void restore(Map<String, Map<Long, DynamicObject>> snapshot) {
        TABLES.clear();
        snapshot.forEach((entity, rows) -> table(entity).putAll(rows));
    }

    public static DynamicObject newRow(String entity) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
    }

    /** Saves rows (ids assigned to new rows and entry rows) and returns them. */
    public static DynamicObject[] save(String entity, DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            assignIds(row);
            DynamicObject stored = newRow(entity);
            row.copy().getValues().forEach(stored::set);
            table(entity).put(toId(row.getPkValue()), stored);
        }
        return rows;
    }

    private static void assignIds(DynamicObject row) {
        if (toId(row.getPkValue()) == 0L) {
            row.set("id", ID.genLongId());
        }
        for (Object value : row.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject entry : (DynamicObjectCollection) value) {
                    if (!entry.containsProperty("fbasedataid")) {
                        assignIds(entry);
                    }
                }
            }
        }
    }

    public static long toId(Object pk) {
        if (pk == null || "".equals(pk)) {
            return 0L;
        }
        if (pk instanceof DynamicObject) {
            return toId(((DynamicObject) pk).getPkValue());
        }
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        String text = pk.toString().trim();
        // string keys (such as permission item ids) are kept under a stable number of their own
        return text.matches("-?\\d+") ? Long.parseLong(text) : java.util.UUID.nameUUIDFromBytes(text.getBytes()).getMostSignificantBits();
    }

    /** Copies of the matching rows, sorted by {@code orderBy} and limited to {@code top} (-1: all). */
    public static DynamicObject[] load(String entity, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> rows;
        synchronized (table(entity)) {
            rows = new ArrayList<>(table(entity).values());
        }
        rows = rows.stream().map(MemoryStore::read).filter(row -> matches(row, filters)).collect(Collectors.toList());
        return limit(sort(rows, orderBy), top).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] loadByIds(String entity, Object[] ids) {
        List<DynamicObject> rows = new ArrayList<>();
        for (Object id : ids) {
            DynamicObject row = table(entity).get(toId(id));
            if (row != null) {
                rows.add(read(row));
            }
        }
        return rows.toArray(new DynamicObject[0]);
    }

    /** A copy of a stored row: a reference reads as the referenced row is now, a multi-language text as OrmLocaleValue. */
    private static DynamicObject read(DynamicObject stored) {
        DynamicObject row = stored.copy();
        row.getValues().replaceAll((field, value) -> readValue(row, field, value));
        return row;
    }

    private static Object readValue(DynamicObject row, String field, Object value) {
        if (value instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) value).forEach(entry -> entry.getValues().replaceAll((key, v) -> readValue(entry, key, v)));
            return value;
        }
        if (value instanceof LocaleString) {
            OrmLocaleValue text = new OrmLocaleValue();
            text.putAll((LocaleString) value);
            return text;
        }
        // a bare id refers to the entity its base-data field names in the metadata
        IDataEntityProperty property = row.getDataEntityType().findProperty(field);
        String entity = value instanceof DynamicObject ? ((DynamicObject) value).getDataEntityType().getName()
                : property instanceof BasedataProp ? ((BasedataProp) property).getBaseEntityId() : null;
        DynamicObject current = entity == null || entity.isEmpty() ? null : table(entity).get(toId(value));
        return current == null ? value : current.copy();
    }

    /** The platform joins an entry's table: the conditions on an entry hold on one and the same entry row. */
    private static boolean matches(DynamicObject row, QFilter[] filters) {
        return expand(row, QFilter.paths(filters)).stream().anyMatch(each -> QFilter.testAll(filters, each));
    }

    /** Query rows flattened to the selected fields: a reference gives its id, an entry path one row per entry row. */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        String[] fields = selectFields == null || selectFields.trim().isEmpty() || "*".equals(selectFields.trim())
                ? null : Arrays.stream(selectFields.split(",")).map(String::trim).filter(f -> !f.isEmpty()).toArray(String[]::new);
        List<DynamicObject> result = new ArrayList<>();
        Map<DynamicObject, DynamicObject> sources = new java.util.IdentityHashMap<>();
        for (DynamicObject row : load(entity, null, null, -1)) {
            for (DynamicObject expanded : expand(row, fields)) {
                if (matches(expanded, filters)) {
                    DynamicObject flat = flatten(expanded, fields);
                    sources.put(flat, expanded);
                    result.add(flat);
                }
            }
        }
        // order by may name fields that are not selected: those are read from the source row
        return new DynamicObjectCollection(limit(sort(result, orderBy, (row, path) ->
                first(row.containsProperty(path) ? row : sources.get(row), path)), top));
    }

    private static List<DynamicObject> expand(DynamicObject row, String[] fields) {
        List<DynamicObject> rows = new ArrayList<>();
        if (fields != null) {
            for (String field : fields) {
                String path = field.trim().split("(?i)\\s+(as\\s+)?")[0];
                int dot = path.indexOf('.');
                Object head = dot < 0 ? null : row.get(path.substring(0, dot));
                if (head instanceof DynamicObjectCollection && ((DynamicObjectCollection) head).size() > 1) {
                    for (DynamicObject entry : (DynamicObjectCollection) head) {
                        DynamicObject copy = row.copy();
                        DynamicObjectCollection single = new DynamicObjectCollection();
                        single.add(entry);
                        copy.set(path.substring(0, dot), single);
                        rows.addAll(expand(copy, fields));
                    }
                    return rows;
                }
            }
        }
        rows.add(row);
        return rows;
    }

    private static DynamicObject flatten(DynamicObject row, String[] fields) {
        DynamicObject flat = new DynamicObject(row.getDataEntityType());
        if (fields == null) {
            row.getValues().keySet().forEach(key -> flat.set(key, first(row, key)));
            return flat;
        }
        for (String field : fields) {
            String[] alias = field.trim().split("(?i)\\s+(as\\s+)?");
            flat.set(alias.length > 1 ? alias[1].trim() : alias[0], first(row, alias[0]));
        }
        return flat;
    }

    private static Object first(DynamicObject row, String path) {
        if (row.containsProperty(path) && row.get(path) instanceof DynamicObjectCollection) {
            return row.get(path);
        }
        List<Object> values = QFilter.values(row, path);
        return values.isEmpty() ? null : values.get(0);
    }

    public static int delete(String entity, QFilter[] filters) {
        List<Long> ids = Arrays.stream(load(entity, filters, null, -1))
                .map(row -> toId(row.getPkValue())).collect(Collectors.toList());
        ids.forEach(table(entity)::remove);
        return ids.size();
    }

    public static int deleteByIds(String entity, Object[] ids) {
        int count = 0;
        for (Object id : ids) {
            count += table(entity).remove(toId(id)) == null ? 0 : 1;
        }
        return count;
    }

    private static List<DynamicObject> sort(List<DynamicObject> rows, String orderBy) {
        return sort(rows, orderBy, MemoryStore::first);
    }

    private static List<DynamicObject> sort(List<DynamicObject> rows, String orderBy,
            java.util.function.BiFunction<DynamicObject, String, Object> value) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return rows;
        }
        Comparator<DynamicObject> comparator = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> next = Comparator.comparing(row -> (Comparable) comparable(value.apply(row, words[0])),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                next = next.reversed();
            }
            comparator = comparator == null ? next : comparator.thenComparing(next);
        }
        rows.sort(comparator);
        return rows;
    }

    private static Comparable comparable(Object value) {
        if (value instanceof Number) {
            return new java.math.BigDecimal(value.toString());
        }
        return value instanceof Comparable ? (Comparable) value : value == null ? null : value.toString();
    }

    private static List<DynamicObject> limit(List<DynamicObject> rows, int top) {
        return top < 0 || rows.size() <= top ? rows : new ArrayList<>(rows.subList(0, top));
    }
}
