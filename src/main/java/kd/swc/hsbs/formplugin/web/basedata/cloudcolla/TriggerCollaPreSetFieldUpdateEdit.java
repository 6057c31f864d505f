/*
 * Keeps system-preset parts of a collaboration trigger point from being changed or removed, keyed
 * on the record's issyspreset flag. Before binding, a preset record opened in edit status has its
 * fs_baseinfo group disabled. Rows of exeparamentryentity flagged pisentrysyspreset get their five
 * parameter columns disabled. Before a row delete, preset rows in exeparamentryentity or
 * paramentryentity cancel the deletion. The remaining overrides only call the base behaviour.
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
 * @description: 云协作触发点预置数据更新（只针对云协作预置数据的更新）
 */
public class TriggerCollaPreSetFieldUpdateEdit extends AbstractFormPlugin implements IBillPlugin {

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
        // Locking the group requires both EDIT status and a preset record.
        if (OperationStatus.EDIT.equals(getView().getFormShowParameter().getStatus()) && isPreSet) {
            // 字段分组信息不允许修改
            this.getView().setEnable(Boolean.FALSE, new String[] { "fs_baseinfo" });
        }
        // 剔除预置数据的不可修改字段
        DynamicObjectCollection paramObj = masterObj
                .getDynamicObjectCollection("exeparamentryentity");
        // The empty check comes before the preset check, so it ends the method for any record
        // without parameter rows.
        if (CollectionUtils.isEmpty(paramObj)) {
            return;
        }
        if (isPreSet) {
            for (int i = 0; i < paramObj.size(); i++) {
                DynamicObject dynamicObject = paramObj.get(i);
                // The lock is per row and covers only these five columns; other columns of a
                // preset row stay editable.
                if (dynamicObject.getBoolean("pisentrysyspreset")) {
                    this.getView().setEnable(Boolean.FALSE, i, new String[] { "pfieldkey", "pfieldname", "pfieldtype", "pissetrule", "pismustinput" });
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
        String entryName = e.getEntryProp().getName();
        DynamicObject dataEntity = getModel().getDataEntity(true);
        DynamicObjectCollection entryEntity = dataEntity.getDynamicObjectCollection(entryName);
        boolean isPreSet = dataEntity.getBoolean("issyspreset");
        // Each entry is checked against its own row flag: pisentrysyspreset here, isentrysyspreset
        // for paramentryentity below.
        if ("exeparamentryentity".equalsIgnoreCase(entryName) && isPreSet) {
            for (int rowIndex : rowIndexs) {
                // Negative indexes are skipped so they never reach entryEntity.get.
                if (rowIndex < 0) {
                    continue;
                }
                DynamicObject entry = entryEntity.get(rowIndex);
                if (entry.getBoolean("pisentrysyspreset")) {
                    this.getView()
                            .showErrorNotification(ResManager.loadKDString("删除失败：系统预置字段不可删除。",
                                    "TriggerCollaPreSetFieldUpdateEdit_0",
                                    "swc-hsbs-formplugin", new Object[0]));
                    // One preset row cancels the whole delete, including unflagged rows selected
                    // with it, and the return shows the notification only once.
                    e.setCancel(true);
                    return;
                }
            }
        }
        if ("paramentryentity".equalsIgnoreCase(entryName) && isPreSet) {
            for (int rowIndex : rowIndexs) {
                if (rowIndex < 0) {
                    continue;
                }
                DynamicObject entry = entryEntity.get(rowIndex);
                if (entry.getBoolean("isentrysyspreset")) {
                    // This loop does not return after cancelling, so selecting rows {1, 3} with
                    // both preset shows two notifications for one cancelled delete.
                    e.setCancel(true);
                    this.getView()
                            .showErrorNotification(ResManager.loadKDString("删除失败：系统预置字段不可删除。",
                                    "TriggerCollaPreSetFieldUpdateEdit_0",
                                    "swc-hsbs-formplugin", new Object[0]));
                }
            }
        }
    }

    @Override
    public void beforeDeleteEntry(BeforeDeleteEntryEventArgs e) {
        super.beforeDeleteEntry(e);
    }

}
