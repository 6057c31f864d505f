/*
 * Keeps system-preset payroll-activity collaboration records from losing their preset parts. Both
 * checks hinge on the record's issyspreset flag. Before binding, such a record has its fs_baseinfo
 * group disabled when opened in edit status. Each entryentity row whose referenced trigger point
 * is itself preset also has its triggercolla cell disabled. Before a row delete, any entryentity
 * row flagged isentrypreset blocks the whole deletion. The other overrides only call the base
 * behaviour.
 */
package kd.swc.hsbs.formplugin.web.basedata.cloudcolla;

import java.util.EventObject;

import kd.bos.bill.IBillPlugin;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BeforeDeleteEntryEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.util.CollectionUtils;

/**
 * @description: 薪酬活动触发云协作单据预置数据更新（只针对薪酬活动触发云协作预置数据的更新）
 */
public class PayRollActPreSetFieldUpdateEdit extends AbstractFormPlugin implements IBillPlugin {

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
    }

    @Override
    public void afterLoadData(EventObject e) {
        IBillPlugin.super.afterLoadData(e);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        DynamicObject masterObj = getModel().getDataEntity(true);
        // 判断是否系统预置，预置数据不可改主表信息
        boolean isPreSet = masterObj.getBoolean("issyspreset");
        // The group is locked only in EDIT status, while the row locking below runs for a preset
        // record whatever the status.
        if (OperationStatus.EDIT.equals(getView().getFormShowParameter().getStatus()) && isPreSet) {
            // 字段分组信息不允许修改
            this.getView().setEnable(Boolean.FALSE, new String[]{"fs_baseinfo"});
        }
        if (isPreSet) {
            // 剔除预置数据的不可修改字段
            DynamicObjectCollection entryObj = masterObj
                .getDynamicObjectCollection("entryentity");
            // A null or empty entry leaves nothing to lock, and nothing follows the loop, so
            // returning only ends the method early.
            if (CollectionUtils.isEmpty(entryObj)) {
                return;
            }
            for (int i = 0; i < entryObj.size(); i++) {
                DynamicObject dynamicObject = entryObj.get(i);
                // The flag is read through the row's triggercolla reference, so locking follows
                // whether the referenced trigger point is preset, not the row's own isentrypreset
                // flag used for deletion; i is both the collection index and the grid row index.
                if (dynamicObject.getBoolean("triggercolla.issyspreset")) {
                    this.getView().setEnable(Boolean.FALSE, i, new String[]{"triggercolla"});
                }
            }
        }

    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        super.beforeDeleteRow(e);
        int[] rowIndexs = e.getRowIndexs();
        DynamicObject dataEntity = getModel().getDataEntity(true);
        boolean isPreSet = dataEntity.getBoolean("issyspreset");
        String entryName = e.getEntryProp().getName();
        DynamicObjectCollection entryEntity = dataEntity.getDynamicObjectCollection(entryName);
        // 系统预置的协作操作分录不可删除
        if ("entryentity".equalsIgnoreCase(entryName) && isPreSet) {
            for (int rowIndex : rowIndexs) {
                // Negative indexes are skipped so they never reach entryEntity.get.
                if (rowIndex < 0) {
                    continue;
                }
                DynamicObject entry = entryEntity.get(rowIndex);
                if (entry.getBoolean("isentrypreset")) {
                    this.getView()
                        .showErrorNotification(ResManager.loadKDString("删除失败：系统预置的协作操作不可删除。",
                            "PayRollActPreSetFieldUpdateEdit_0",
                            "swc-hsbs-formplugin", new Object[0]));
                    // One preset row cancels the whole delete, including unflagged rows selected
                    // with it, and the return shows the notification once; e.g. selecting rows {0,
                    // 2} with only row 2 flagged deletes neither.
                    e.setCancel(true);
                    return;
                }
            }
        }
    }

    @Override
    public void beforeDeleteEntry(BeforeDeleteEntryEventArgs e) {
        super.beforeDeleteEntry(e);
    }
}
