// Stand-in for the form platform: a field that references a record of another entity.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;

public class BasedataProp extends FieldProp {

    private final String baseEntityId;

    public BasedataProp(String name, String displayName, boolean mustInput, String baseEntityId) {
        super(name, displayName, DynamicObject.class, mustInput, null);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }
}
