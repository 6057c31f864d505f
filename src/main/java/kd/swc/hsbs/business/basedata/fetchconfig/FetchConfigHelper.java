/*
 * Reads the link records that tie each fetch item to its configuration. A link holds the fetch
 * item, the config type ("0" fetch config, "1" result fetch config, "2" plug-in fetch config) and
 * a reference to the configuration of that type.
 */
package kd.swc.hsbs.business.basedata.fetchconfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 取数项目与取数配置关联帮助类
 */
public class FetchConfigHelper {

    private static final String FETCH_ITEM_RELATION = "hsbs_fetchitemrelation";

    private static final String RELATION_FIELDS = "fetchitem,configtype,fetchconfig.id,fetchconfig.name,"
        + "fetchconfig.dimensionality,fetchconfig.calculationfetch,resultfetchconfig.id,resultfetchconfig.name,"
        + "custfetchconfig.id,custfetchconfig.name,custfetchconfig.dimensionality";

    /**
     * 批量查询取数项目关联的取数配置，key 为取数项目 id
     */
    public static Map<Long, DynamicObject> getRelatedFetchItemList(List<Long> fetchItemIds) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(FETCH_ITEM_RELATION);
        DynamicObjectCollection relations = helper.queryOriginalCollection(RELATION_FIELDS,
            new QFilter[]{new QFilter("fetchitem", "in", fetchItemIds)});
        Map<Long, DynamicObject> relationMap = new HashMap<>(relations.size());
        for (DynamicObject relation : relations) {
            relationMap.put(relation.getLong("fetchitem"), relation);
        }
        return relationMap;
    }

    /**
     * 查询过滤条件对应的一条关联记录，无则返回 null
     */
    public static DynamicObject getRelatedFetchItemInfo(QFilter filter, String fields) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(FETCH_ITEM_RELATION);
        DynamicObjectCollection relations = helper.queryOriginalCollection(fields, new QFilter[]{filter});
        return relations.isEmpty() ? null : relations.get(0);
    }
}
