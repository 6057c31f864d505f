/*
 * Form plugin for the custom insurance standard dimension switch. After the parent's
 * beforeBindData runs, it writes a localized warning into labelap2: once the switch is on, code
 * that reads old-format standard data directly will stop working.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryparameter.sit;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.swc.hsbs.formplugin.web.basedata.salaryparameter.SingleParamBasePlugin;

/**
 * 启用自定义维度，提醒
 */
public class SInsurStdDimBasePlugin extends SingleParamBasePlugin {
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        this.setText("labelap2",ResManager.loadKDString("注意：由于自定义标准维度数据，在参保标准中将按照新格式进行存储。"
                + "因此，启用自定义标准维度后，直接查询旧参保标准数据的二次开发功能将无法正常使用。",
                "SInsurStdDimBasePlugin_0", "swc-hsbs-formplugin"));
    }
}
