// Stand-in for the shared payroll library: salary parameters, kept in the stand-in store under their id or number.
package kd.swc.hsbp.business.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

public class SWCSalaryParameterServiceHelper {

    private static final String ENTITY = "hsbs_salaryparam";

    @SuppressWarnings("unchecked")
    private static Map<String, Object> find(Object key) {
        DynamicObject param = DataStore.load(ENTITY, key);
        return param == null ? null : (Map<String, Object>) param.get("value");
    }

    public static Map<String, Object> getSalaryParam(String number) {
        return find(number);
    }

    public static Map<String, Object> getSalaryParam(Long id) {
        return find(id);
    }

    public static void saveSalaryParam(Object key, Map<String, Object> values) {
        DynamicObject param = new DynamicObject(ENTITY);
        param.set("id", key);
        param.set("value", new HashMap<>(values));
        DataStore.save(param);
    }
}
