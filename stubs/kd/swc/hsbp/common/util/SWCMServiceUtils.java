// Stand-in for the shared payroll library: calls of the insurance (sitbs) service; the stand-in serves its insurance items (sitbs_insuranceitem: number, name, group) from the stand-in store.
package kd.swc.hsbp.common.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class SWCMServiceUtils {

    /**
     * getInsuranceItemByIds(List of ids): per found item id, its groupname, insuranceitemnumber and
     * insuranceitemname.
     */
    public static Object invokeSITService(String appId, String serviceName, String methodName, Object[] args) {
        if (!"getInsuranceItemByIds".equals(methodName)) {
            throw new UnsupportedOperationException(serviceName + "." + methodName);
        }
        Map<Long, Map<String, String>> items = new HashMap<>();
        for (DynamicObject item : DataStore.query("sitbs_insuranceitem", new QFilter("id", "in", (List<?>) args[0]))) {
            Map<String, String> content = new HashMap<>();
            content.put("groupname", item.getString("group.name"));
            content.put("insuranceitemnumber", item.getString("number"));
            content.put("insuranceitemname", item.getString("name"));
            items.put(item.getLong("id"), content);
        }
        return items;
    }
}
