// Stand-in for the Kingdee platform's query filter: evaluated for real against in-memory rows.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value instanceof LocalDateTime ? toDate(value) : value;
    }

    /** Parses the simple form {@code "prop cp ?"}. */
    public static QFilter of(String expression, Object... params) {
        // This stub reads only the form "property operator ?" and uses just the first parameter,
        // while the platform's QFilter.of parses a whole filter expression with one parameter per
        // placeholder.
        String[] parts = expression.trim().split("\\s+", 2);
        String cp = parts[1].replace("?", "").trim();
        return new QFilter(parts[0], cp, params.length > 0 ? params[0] : null);
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public boolean test(DynamicObject row) {
        boolean result = matches(row);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(row);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    public static boolean testAll(QFilter[] filters, DynamicObject row) {
        if (filters == null) {
            return true;
        }
        return Arrays.stream(filters).allMatch(filter -> filter == null || filter.test(row));
    }

    /** The property paths the filters, and the filters nested in them, test. */
    public static String[] paths(QFilter[] filters) {
        List<String> paths = new ArrayList<>();
        if (filters != null) {
            Arrays.stream(filters).filter(filter -> filter != null).forEach(filter -> filter.addPaths(paths));
        }
        return paths.toArray(new String[0]);
    }

    private void addPaths(List<String> paths) {
        paths.add(property);
        nests.forEach(nest -> ((QFilter) nest[1]).addPaths(paths));
    }

    private boolean matches(DynamicObject row) {
        if ("1".equals(property) && "=".equals(cp)) {
            return "1".equals(String.valueOf(value));
        }
        List<Object> found = values(row, property);
        if (found.isEmpty()) {
            found.add(null);
        }
        if ("not in".equals(cp) || "!=".equals(cp) || "<>".equals(cp)) {
            return found.stream().noneMatch(v -> compareOne(v, "!=".equals(cp) || "<>".equals(cp) ? "=" : "in"));
        }
        return found.stream().anyMatch(v -> compareOne(v, cp));
    }

    private boolean compareOne(Object actual, String op) {
        switch (op) {
            case "=":
                return looseEquals(actual, value);
            case "in":
                return toCollection(value).stream().anyMatch(v -> looseEquals(actual, v));
            case "like":
                return actual != null && likePattern(String.valueOf(value)).matcher(actual.toString()).matches();
            case "is null":
                return isEmpty(actual);
            case "is not null":
                return !isEmpty(actual);
            case ">":
                return compare(actual, value) > 0;
            case ">=":
                return compare(actual, value) >= 0;
            case "<":
                return compare(actual, value) < 0;
            case "<=":
                return compare(actual, value) <= 0;
            default:
                throw new IllegalArgumentException("Unsupported filter operator: " + op);
        }
    }

    private static boolean isEmpty(Object v) {
        return v == null || "".equals(v);
    }

    private static Pattern likePattern(String like) {
        StringBuilder regex = new StringBuilder();
        for (String part : like.split("%", -1)) {
            if (regex.length() > 0 || like.startsWith("%")) {
                regex.append(".*");
            }
            regex.append(Pattern.quote(part));
        }
        return Pattern.compile(regex.toString().replace("\\Q\\E", ""), Pattern.DOTALL);
    }

    private static Collection<?> toCollection(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            return Arrays.stream((long[]) value).boxed().collect(java.util.stream.Collectors.toList());
        }
        return value == null ? new ArrayList<>() : Arrays.asList(value);
    }

    /** Values of a dotted path in a row; a path through an entry gives one value per entry row. */
    public static List<Object> values(DynamicObject row, String path) {
        List<Object> result = new ArrayList<>();
        collect(row, path, result);
        return result;
    }

    private static void collect(Object current, String path, List<Object> out) {
        if (current instanceof DynamicObjectCollection) {
            for (DynamicObject each : (DynamicObjectCollection) current) {
                collect(each, path, out);
            }
            return;
        }
        if (!(current instanceof DynamicObject)) {
            out.add("id".equals(path) || "fbasedataid".equals(path) ? current : null);
            return;
        }
        DynamicObject obj = (DynamicObject) current;
        if (obj.containsProperty(path)) {
            out.add(normalize(obj.get(path)));
            return;
        }
        String own = obj.getDataEntityType().getName() + ".";
        if (path.startsWith(own) && own.length() > 1) {
            // a path may start with the row's own entity number
            collect(obj, path.substring(own.length()), out);
            return;
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            out.add(normalize(obj.get(path)));
            return;
        }
        Object next = obj.get(path.substring(0, dot));
        if (next == null) {
            out.add(null);
            return;
        }
        collect(next, path.substring(dot + 1), out);
    }

    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof DynamicObjectCollection) {
            List<Object> ids = new ArrayList<>();
            for (DynamicObject each : (DynamicObjectCollection) value) {
                ids.add(each.containsProperty("fbasedataid") ? normalize(each.get("fbasedataid")) : each.getPkValue());
            }
            return ids.size() == 1 ? ids.get(0) : ids;
        }
        return value;
    }

    /** Loose equality, as the platform's SQL compares: "1" equals 1, booleans as 1/0. */
    public static boolean looseEquals(Object a, Object b) {
        a = normalize(a);
        b = normalize(b);
        if (a == null || b == null) {
            return (a == null || "".equals(a) || "0".equals(a.toString()))
                    && (b == null || "".equals(b) || "0".equals(b.toString()));
        }
        if (a instanceof Collection) {
            Object other = b;
            return ((Collection<?>) a).stream().anyMatch(x -> looseEquals(x, other));
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null) {
            return x.compareTo(y) == 0;
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).getTime() == ((Date) b).getTime();
        }
        return a.toString().equals(b.toString());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        a = toDate(a);
        b = toDate(b);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    private static Object toDate(Object v) {
        if (v instanceof java.time.LocalDate) {
            v = ((java.time.LocalDate) v).atStartOfDay();
        }
        if (v instanceof LocalDateTime) {
            return Date.from(((LocalDateTime) v).atZone(ZoneId.systemDefault()).toInstant());
        }
        return v;
    }

    private static BigDecimal number(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof String) {
            String s = ((String) v).trim();
            if ("true".equalsIgnoreCase(s)) {
                return BigDecimal.ONE;
            }
            if ("false".equalsIgnoreCase(s)) {
                return BigDecimal.ZERO;
            }
            if (s.matches("-?\\d+(\\.\\d+)?")) {
                return new BigDecimal(s);
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (nests.isEmpty() ? "" : " " + nests.size() + " nested");
    }
}
