/*
 * Form plugin for the cumulative tax calculation switch. After the parent's beforeBindData runs,
 * it writes a localized warning into labelap3: turning the switch on lifts the
 * calculate-then-rollback order and can corrupt cumulative tax data.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryparameter.sit;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.swc.hsbs.formplugin.web.basedata.salaryparameter.SingleParamBasePlugin;

/**
 * 个税累计计算参数提醒
 */
public class TaxAccCalParamBasePlugin extends SingleParamBasePlugin {
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        this.setText("labelap3",ResManager.loadKDString("请谨慎操作，打开后，个税任务中进行个税计算和计算回滚将不再受“先计算后回滚”的顺序限制，"
                + "若先计算的记录先回滚，会导致个税累计数据错误，请回滚成功后尝试重新计算、或将累加计算相关的全部记录回滚或可解决此问题。",
                "TaxAccCalParamBasePlugin_0", "swc-hsbs-formplugin"));
    }
}
