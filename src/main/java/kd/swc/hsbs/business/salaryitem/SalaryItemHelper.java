/*
 * Helpers of salary items shared by their plug-ins.
 */
package kd.swc.hsbs.business.salaryitem;

import kd.bos.entity.plugin.ImportLogger;

/**
 * 薪酬项目帮助类
 */
public class SalaryItemHelper {

    /**
     * 记录导入失败行的日志
     */
    public static void log(int rowIndex, String msg, ImportLogger logger) {
        logger.log(rowIndex, msg);
    }
}
