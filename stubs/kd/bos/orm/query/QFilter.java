// Stand-in for the form platform: a query condition ("=", "in", "not in" on a dotted path), joined left to right with and/or.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * This stub evaluates only the operators "=", "in" and "not in", against records held in memory;
 * any other operator, such as ">" or "like", throws UnsupportedOperationException here, while the
 * platform's QFilter accepts those.
 */
public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    private final List<QFilter> nests = new ArrayList<>();

    private final List<Boolean> nestIsAnd = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(filter);
        nestIsAnd.add(Boolean.TRUE);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(filter);
        nestIsAnd.add(Boolean.FALSE);
        return this;
    }

    public boolean test(DynamicObject record) {
        boolean result = compare(record.get(property));
        for (int i = 0; i < nests.size(); i++) {
            result = nestIsAnd.get(i) ? result && nests.get(i).test(record) : result || nests.get(i).test(record);
        }
        return result;
    }

    private boolean compare(Object actual) {
        switch (cp) {
            case "=":
                return same(actual, value);
            case "in":
                return values().stream().anyMatch(item -> same(actual, item));
            case "not in":
                return values().stream().noneMatch(item -> same(actual, item));
            default:
                throw new UnsupportedOperationException("compare " + cp);
        }
    }

    private Collection<?> values() {
        return value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
    }

    /**
     * A reference compares by its pk, and an empty reference equals the number 0, as a stored
     * empty reference does.
     */
    public static boolean same(Object a, Object b) {
        a = a instanceof DynamicObject ? ((DynamicObject) a).getPkValue() : a;
        b = b instanceof DynamicObject ? ((DynamicObject) b).getPkValue() : b;
        if (a == null && b instanceof Number) {
            a = 0L;
        }
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return a == null || b == null ? a == b : String.valueOf(a).equals(String.valueOf(b));
    }
}
