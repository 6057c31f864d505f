/*
 * List plugin for the salary item F7 that checks the selection before the OK click is handled, but
 * only when the caller passes salarystditem as "true". The check limits the product of grade
 * count, rank count and selected item count. Both counts come from the list's custom parameters.
 */
package kd.swc.hsbs.formplugin.web.basedata.standarditem;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.plugin.list.StandardF7FormPlugin;
import kd.bos.list.ListShowParameter;

/**
 * 定调薪项目F7控件列表插件
 */
public class StandardItemF7ListPlugin extends StandardF7FormPlugin {



    /**
     *  定调薪明细数据量限制
     */
    private final static int LIMIT_DATA_TOTAL = 100000;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering btnok lets beforeClick inspect the confirm click and cancel it.
        this.addClickListeners("btnok");
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control source = (Control) evt.getSource();
        if ("btnok".equals(source.getKey())) {
            FormShowParameter formShowParam = this.getView().getFormShowParameter();
            // Only a list show parameter carries the selected rows and custom params that the
            // check reads, so other form types pass through unchecked.
            if (formShowParam instanceof ListShowParameter) {
                ListShowParameter lsp = (ListShowParameter) formShowParam;
                checkSelectCount(lsp, evt);
            }
        }
    }

    private void checkSelectCount(ListShowParameter lsp, BeforeClickEvent evt) {
        // 定调薪标识
        if("true".equals(lsp.getCustomParam("salarystditem"))) {
            ListSelectedRowCollection listSelectedRowCollection = lsp.getListSelectedRowCollection();
            // With no selection collection there is nothing to count, so the click goes ahead.
            if (listSelectedRowCollection == null) {
                return;
            }
            // 调整薪资等级项数量
            String salaryGradeCount = (String)lsp.getCustomParam("salarygradecount");
            // Both counts arrive as string params and must parse as integers.
            int gradeCount = Integer.parseInt(salaryGradeCount);
            // 调整薪级项数量
            String salaryRankCount = (String)lsp.getCustomParam("salaryrankcount");
            int rankCount = Integer.parseInt(salaryRankCount);
            // 定调薪项目数量
            int itemCount = listSelectedRowCollection.size();
            // 定调薪明细
            int total = gradeCount * rankCount * itemCount;
            // Example: 10 grades, 20 ranks and 600 items give 120000 rows, which is over 100000,
            // so the tip offers 100000/10/20 = 500 items. A zero count makes the total 0, so the
            // division is never reached with zero.
            if (total > LIMIT_DATA_TOTAL) {
                this.getView().showTipNotification(
                    ResManager.loadKDString("当前数据量过大，为保证使用体验，定调薪项目最多可选择{0}个。",
                        "StandardItemF7ListPlugin_0", "swc-hsbs-formplugin",
                        LIMIT_DATA_TOTAL / gradeCount / rankCount));
                // Cancelling the click stops the OK from being processed while the tip is shown.
                evt.setCancel(true);
            }
        }
    }
}
