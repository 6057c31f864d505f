// Stand-in for the form platform: the values of entry rows to create in one batch.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableValueSetter {

    private final List<String> fields = new ArrayList<>();

    private final List<Map<String, Object>> rows = new ArrayList<>();

    public void set(String field, Object value, int rowIndex) {
        while (rows.size() <= rowIndex) {
            rows.add(new LinkedHashMap<>());
        }
        rows.get(rowIndex).put(field, value);
    }

    public void addField(String field, Object... defaultValues) {
        fields.add(field);
    }

    public void addRow(Object... values) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < values.length; i++) {
            row.put(fields.get(i), values[i]);
        }
        rows.add(row);
    }

    public int getCount() {
        return rows.size();
    }

    public Map<String, Object> getRow(int rowIndex) {
        return rows.get(rowIndex);
    }
}
