// Stand-in for the shared payroll library: list checks.
package kd.swc.hsbp.common.util;

import java.util.List;

import kd.bos.util.CollectionUtils;

public class SWCListUtils {

    public static boolean isEmpty(List<?> list) {
        return CollectionUtils.isEmpty(list);
    }
}
