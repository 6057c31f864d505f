// Stand-in for the shared payroll library: the data types of salary items.
package kd.swc.hsbp.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum DataTypeEnum {
    AMOUNT("金额", "DataTypeEnum_0");

    private final String name;

    private final String resourceId;

    DataTypeEnum(String name, String resourceId) {
        this.name = name;
        this.resourceId = resourceId;
    }

    public String getName() {
        return ResManager.loadKDString(name, resourceId, "swc-hsbp-common");
    }
}
