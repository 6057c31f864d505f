/*
 * Error messages of the payroll base data, each a localized text with its placeholders filled.
 */
package kd.swc.hsbs.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 薪酬基础数据错误信息
 */
public enum HSBSErrorInfoEnum {
    COMMON_MUST_INPUT_VALUE("请填写“{0}”。", "HSBSErrorInfoEnum_0"),
    BASE_FETCH_CFG_FOR_ITEM_NOT_EXISTS_OR_UNAUDITED_DISABLED("基数取值项目“{0}”不存在、未审核或已禁用。", "HSBSErrorInfoEnum_1");

    private final String info;

    private final String resourceId;

    HSBSErrorInfoEnum(String info, String resourceId) {
        this.info = info;
        this.resourceId = resourceId;
    }

    public String getInfo(Object... args) {
        return ResManager.loadKDString(info, resourceId, "swc-hsbs-common", args);
    }

    public String getErrInfo(Object... args) {
        return getInfo(args);
    }
}
