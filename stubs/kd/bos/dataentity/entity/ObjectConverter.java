// Stand-in for the form platform: converts a value to the type asked for.
package kd.bos.dataentity.entity;

public class ObjectConverter {

    public static Object convert(Object value, Class<?> type, boolean allowNull) {
        if (value == null || type.isInstance(value)) {
            return value;
        }
        if (type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(String.valueOf(value));
        }
        if (type == String.class) {
            return String.valueOf(value);
        }
        throw new IllegalArgumentException("cannot convert " + value + " to " + type.getName());
    }
}
