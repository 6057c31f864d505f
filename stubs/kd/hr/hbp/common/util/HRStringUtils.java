// Stand-in for the HR platform: string checks.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.utils.StringUtils;

public class HRStringUtils {

    public static boolean isEmpty(String value) {
        return StringUtils.isEmpty(value);
    }

    public static boolean equals(String a, String b) {
        return StringUtils.equals(a, b);
    }
}
