// Stand-in for the form platform: the properties of an entity, by name.
package kd.bos.dataentity.metadata.clr;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection {

    private final Map<String, IDataEntityProperty> properties = new LinkedHashMap<>();

    public void add(IDataEntityProperty property) {
        properties.put(property.getName(), property);
    }

    public IDataEntityProperty get(String name) {
        return properties.get(name);
    }

    public Iterable<IDataEntityProperty> values() {
        return properties.values();
    }
}
