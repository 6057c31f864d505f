// Stand-in for the form platform: the database, one in-memory table of records per entity name.
package kd.bos.orm;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class DataStore {

    private static final Map<String, Map<Object, DynamicObject>> TABLES = new LinkedHashMap<>();

    private static final AtomicLong NEXT_ID = new AtomicLong(100000L);

    private DataStore() {
    }

    public static void clear() {
        TABLES.clear();
    }

    private static Object key(Object pk) {
        return pk instanceof Number ? (Object) ((Number) pk).longValue() : pk;
    }

    private static Map<Object, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, name -> new LinkedHashMap<>());
    }

    /**
     * Builds a record from names and values, as the host seeds data; a list of records becomes an
     * entry. The record is not stored.
     */
    public static DynamicObject build(String entity, Object... namesAndValues) {
        DynamicObject record = new DynamicObject(entity);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Object value = namesAndValues[i + 1];
            if (value instanceof List) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                ((List<?>) value).forEach(row -> rows.add((DynamicObject) row));
                value = rows;
            }
            record.set((String) namesAndValues[i], value);
        }
        return record;
    }

    public static DynamicObject seed(String entity, Object... namesAndValues) {
        return save(build(entity, namesAndValues));
    }

    /**
     * Stores the record under its pk; one without a pk gets a new Long id.
     */
    public static DynamicObject save(DynamicObject record) {
        if (record.getPkValue() == null) {
            record.set("id", NEXT_ID.incrementAndGet());
        }
        table(record.getEntityName()).put(key(record.getPkValue()), record);
        return record;
    }

    public static DynamicObject load(String entity, Object pk) {
        return pk == null ? null : table(entity).get(key(pk));
    }

    /**
     * The stored records that every filter lets through, in the order they were stored.
     */
    public static List<DynamicObject> query(String entity, QFilter... filters) {
        Stream<DynamicObject> rows = table(entity).values().stream();
        for (QFilter filter : filters) {
            if (filter != null) {
                rows = rows.filter(filter::test);
            }
        }
        return rows.collect(Collectors.toList());
    }
}
