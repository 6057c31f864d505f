// Stand-in for the form platform: the database, one in-memory table of records per entity name.
package kd.bos.orm;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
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
