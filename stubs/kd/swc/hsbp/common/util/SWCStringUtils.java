// Stand-in for the shared payroll library: string checks.
package kd.swc.hsbp.common.util;

import kd.bos.dataentity.utils.StringUtils;

public class SWCStringUtils {

    public static boolean isEmpty(String value) {
        return StringUtils.isEmpty(value);
    }

    public static boolean isNotEmpty(String value) {
        return StringUtils.isNotEmpty(value);
    }

    public static boolean equals(String a, String b) {
        return StringUtils.equals(a, b);
    }
}
