// Stand-in for the shared payroll library: whether a record still exists, in the stand-in store.
package kd.swc.hsbp.business.servicehelper;

import kd.bos.orm.DataStore;

public class SWCShowFormServiceHelper {

    public static boolean isExists(Object pk, String entityNumber) {
        return DataStore.load(entityNumber, pk) != null;
    }
}
