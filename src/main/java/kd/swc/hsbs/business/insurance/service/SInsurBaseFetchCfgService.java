/*
 * Reads the base fetch items that base fetch configurations name.
 */
package kd.swc.hsbs.business.insurance.service;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 社保基数取值配置服务
 */
public class SInsurBaseFetchCfgService {

    private static final String BASE_FETCH_ITEM = "hsbs_basefetchitem";

    private static final String[] FIELDS = {"id", "number", "name", "status", "enable"};

    /**
     * 按名称批量查询基数取值项目：行为名称，列为字段
     */
    public static Table<String, String, Object> getBaseFetchItemInfoByName(Set<String> names) {
        // Rows are item names and columns are field names. A null value is left out, so a missing
        // cell means null. Two items with one name share a row, and the later item's non-null
        // values overwrite the earlier ones.
        Table<String, String, Object> itemTable = HashBasedTable.create();
        SWCDataServiceHelper helper = new SWCDataServiceHelper(BASE_FETCH_ITEM);
        // One query fetches every requested name through an in filter; a name with no stored item
        // gets no row.
        for (DynamicObject item : helper.queryOriginalCollection(String.join(",", FIELDS),
            new QFilter[]{new QFilter("name", "in", names)})) {
            for (String field : FIELDS) {
                if (item.get(field) != null) {
                    itemTable.put(item.getString("name"), field, item.get(field));
                }
            }
        }
        return itemTable;
    }
}
