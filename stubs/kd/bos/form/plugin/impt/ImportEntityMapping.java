// Stand-in for the form platform: the columns of an import, from the entity's fields.
package kd.bos.form.plugin.impt;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;

public class ImportEntityMapping {

    private final Map<String, ColInfo> cols = new LinkedHashMap<>();

    public ImportEntityMapping(MainEntityType entityType) {
        entityType.getProperties().values().forEach(property ->
            cols.put(property.getName(), new ColInfo(((FieldProp) property).isMustInput())));
    }

    public Map<String, ColInfo> getCols() {
        return cols;
    }

    public static class ColInfo {

        private boolean mustInput;

        public ColInfo(boolean mustInput) {
            this.mustInput = mustInput;
        }

        public boolean isMustInput() {
            return mustInput;
        }

        public void setMustInput(boolean mustInput) {
            this.mustInput = mustInput;
        }
    }
}
