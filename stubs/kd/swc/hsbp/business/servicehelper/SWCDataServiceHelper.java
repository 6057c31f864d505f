// Stand-in for the shared payroll library: queries of one entity, over the stand-in store (the fields asked for are all returned).
package kd.swc.hsbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class SWCDataServiceHelper {

    private final String entityName;

    public SWCDataServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObjectCollection queryOriginalCollection(String fields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        DataStore.query(entityName, filters).forEach(row -> rows.add(row.copy()));
        return rows;
    }

    public int count(QFilter[] filters) {
        return DataStore.query(entityName, filters).size();
    }

    public DynamicObject queryOne(String fields, Object pk) {
        DynamicObject row = DataStore.load(entityName, pk);
        return row == null ? null : row.copy();
    }
}
