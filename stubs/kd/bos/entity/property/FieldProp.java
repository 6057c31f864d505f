// Stand-in for the form platform: a field of a form, with its type, must-input flag and default value.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class FieldProp implements IDataEntityProperty {

    private final String name;

    private final LocaleString displayName;

    private final Class<?> propertyType;

    private final boolean mustInput;

    private final Object defaultValue;

    public FieldProp(String name, String displayName, Class<?> propertyType, boolean mustInput, Object defaultValue) {
        this.name = name;
        this.displayName = new LocaleString(displayName);
        this.propertyType = propertyType;
        this.mustInput = mustInput;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    @Override
    public Class<?> getPropertyType() {
        return propertyType;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }
}
