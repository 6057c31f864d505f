// Stand-in for the form platform: a drop-down field and its items.
package kd.bos.entity.property;

import java.util.List;

import kd.bos.entity.ValueMapItem;

public class ComboProp extends FieldProp {

    private final List<ValueMapItem> comboItems;

    public ComboProp(String name, String displayName, boolean mustInput, Object defaultValue, List<ValueMapItem> comboItems) {
        super(name, displayName, String.class, mustInput, defaultValue);
        this.comboItems = comboItems;
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }
}
