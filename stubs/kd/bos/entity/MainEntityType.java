// Stand-in for the form platform: an entity's design as read from metadata/<id>.json (fields, entries, plug-ins, operations).
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.FieldProp;

public class MainEntityType {

    private final String name;

    private final JSONObject design;

    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    private final Map<String, DataEntityPropertyCollection> entries = new LinkedHashMap<>();

    public MainEntityType(String name, JSONObject design) {
        this.name = name;
        this.design = design;
        parseFields(design.getJSONObject("fields"), properties);
        JSONObject entryDesigns = design.getJSONObject("entries");
        if (entryDesigns != null) {
            for (String entry : entryDesigns.keySet()) {
                DataEntityPropertyCollection entryProps = new DataEntityPropertyCollection();
                parseFields(entryDesigns.getJSONObject(entry).getJSONObject("fields"), entryProps);
                entries.put(entry, entryProps);
            }
        }
    }

    private static void parseFields(JSONObject fields, DataEntityPropertyCollection target) {
        if (fields == null) {
            return;
        }
        for (String key : fields.keySet()) {
            JSONObject field = fields.getJSONObject(key);
            String displayName = field.containsKey("name") ? field.getString("name") : key;
            boolean mustInput = field.getBooleanValue("mustInput");
            String type = field.getString("type");
            if ("basedata".equals(type)) {
                target.add(new BasedataProp(key, displayName, mustInput, field.getString("baseEntity")));
            } else if ("combo".equals(type)) {
                List<ValueMapItem> items = new ArrayList<>();
                JSONObject itemDesigns = field.getJSONObject("items");
                for (String value : itemDesigns.keySet()) {
                    items.add(new ValueMapItem(value, new LocaleString(itemDesigns.getString(value))));
                }
                target.add(new ComboProp(key, displayName, mustInput, field.get("default"), items));
            } else if ("boolean".equals(type)) {
                target.add(new FieldProp(key, displayName, Boolean.class, mustInput,
                    field.containsKey("default") ? field.get("default") : Boolean.FALSE));
            } else {
                // Any field type other than basedata, combo, boolean or long is given the String
                // property type in this stub, so a date or decimal field of a design is treated as
                // text, unlike the platform, which gives such fields their own property classes
                // and value types.
                target.add(new FieldProp(key, displayName, "long".equals(type) ? Long.class : String.class,
                    mustInput, field.get("default")));
            }
        }
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public Map<String, DataEntityPropertyCollection> getEntries() {
        return entries;
    }

    /**
     * The entry that holds the field, or null for a field of the header.
     */
    public String getEntryOf(String field) {
        for (Map.Entry<String, DataEntityPropertyCollection> entry : entries.entrySet()) {
            if (entry.getValue().get(field) != null) {
                return entry.getKey();
            }
        }
        return null;
    }

    public IDataEntityProperty findProperty(String field) {
        String entry = getEntryOf(field);
        return entry == null ? properties.get(field) : entries.get(entry).get(field);
    }

    /**
     * The plug-ins that the design registers, under "plugins" for the form and import, or
     * "listPlugins" for the entity's list.
     */
    public List<Object> createPlugins(String kind) {
        List<Object> plugins = new ArrayList<>();
        JSONArray classNames = design.getJSONArray(kind);
        for (int i = 0; classNames != null && i < classNames.size(); i++) {
            try {
                plugins.add(Class.forName(classNames.getString(i)).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("plug-in " + classNames.getString(i) + " of " + name, e);
            }
        }
        return plugins;
    }

    /**
     * The entry that an operation adds a row to, or null when it adds none.
     */
    public String getNewEntryOf(String operateKey) {
        JSONObject operations = design.getJSONObject("operations");
        JSONObject operation = operations == null ? null : operations.getJSONObject(operateKey);
        return operation == null ? null : operation.getString("newEntry");
    }
}
