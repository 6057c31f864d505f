// Stand-in for the form platform: loads a page of a list, the stored records that the list's filters let through.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class ListDataProvider {

    private String entityName;

    private List<QFilter> filters = new ArrayList<>();

    public void setQuery(String entityName, List<QFilter> filters) {
        this.entityName = entityName;
        this.filters = filters;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection page = new DynamicObjectCollection();
        DataStore.query(entityName, filters.toArray(new QFilter[0])).stream()
            .skip(start).limit(limit).forEach(row -> page.add(row.copy()));
        return page;
    }
}
