/*
 * Edits one on/off parameter, "enablecontrol", for the configuration whose id comes from the
 * form's custom parameter "id". beforeBindData loads the stored value into the model and also
 * stores it in the page cache, where it serves as the baseline. propertyChanged compares each
 * toggle against that baseline to set the model's dirty flag. The edit operation unlocks the form,
 * a successful save passes the id, refreshes the baseline and locks the form again, and cancel
 * asks for confirmation only when there are unsaved changes. changeViewStatus keeps the toolbar in
 * step with the view status.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryparameter;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * @Description 组内项目限制参数配置页面
 */
public class ItemGroupControlParamPlugin extends SWCDataBaseEdit {

    /**
     * Operation keys compared with FormOperate.getOperateKey() in beforeDoOperation and
     * afterDoOperation.
     */
    private static final String OPKEY_SAVE = "save";

    private static final String OPKEY_EDIT = "edit";

    private static final String OPKEY_CANCEL = "cancel";

    /**
     * Toolbar item keys whose visibility changeViewStatus switches.
     */
    private static final String BAR_SAVE = "barsave";

    private static final String BAR_EDIT = "baredit";

    private static final String BAR_CANCEL = "barcancel";

    /**
     * 二次确认回调ID
     */
    private static final String CONFIRM_TAX_SAVE = "confirm_tax_save";

    /**
     * 参数页面pageId
     */
    private static final String PARAM_PAGEID = "PARAM_PAGEID";


    @Override
    public void beforeBindData(EventObject evt) {
        // Long.parseLong needs the "id" custom parameter to be a numeric string, otherwise binding
        // fails with NumberFormatException.
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        String cfgId = (String) showParameter.getCustomParam("id");
        Map<String, Object> paramDataMap = SWCSalaryParameterServiceHelper.getSalaryParam(Long.parseLong(cfgId));
        SWCPageCache pageCache = new SWCPageCache(this.getView());
        // With no stored parameters the switch defaults to off, and FALSE is cached as the
        // baseline so that propertyChanged has a value to compare against; clearing the dirty flag
        // after setValue keeps this initial fill from counting as a user change.
        if (paramDataMap == null || paramDataMap.size() == 0) {
            this.getModel().setValue("enablecontrol", Boolean.FALSE);
            this.changeViewStatus(OperationStatus.VIEW);
            this.getModel().setDataChanged(false);
            pageCache.put("enablecontrol", Boolean.FALSE);
        } else {
            Boolean enableControl = (Boolean) paramDataMap.get("enablecontrol");
            // The stored value becomes the baseline for later change detection; it is cached
            // first because setValue raises propertyChanged, which reads it.
            pageCache.put("enablecontrol", enableControl);
            this.getModel().setValue("enablecontrol", enableControl);
            // Only in this branch does the parent view's page cache record this page's id under
            // PARAM_PAGEID.
            getView().getParentView().getPageCache().put(PARAM_PAGEID,getView().getPageId());
            this.changeViewStatus(OperationStatus.VIEW);
            this.getModel().setDataChanged(false);
        }
    }


    /**
     * Runs before the operation itself: for save it hands the configuration id to the operation as
     * variable "id", and for edit it shows the edit toolbar.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        switch (operateKey) {
            case OPKEY_SAVE:
                FormShowParameter showParameter = this.getView().getFormShowParameter();
                String cfgId = (String) showParameter.getCustomParam("id");
                operate.getOption().setVariableValue("id", cfgId);
                break;
            case OPKEY_EDIT:
                this.changeViewStatus(OperationStatus.EDIT);
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Nothing here runs for failed operations, so a failed save leaves the form in edit status
        // with its baseline unchanged.
        if (args.getOperationResult().isSuccess()) {
            switch (operateKey) {
                case OPKEY_SAVE:
                    this.changeViewStatus(OperationStatus.VIEW);
                    SWCPageCache pageCache = new SWCPageCache(this.getView());
                    Boolean enableControl = (Boolean) this.getModel().getValue("enablecontrol");
                    // Refreshing the cached baseline to the saved value means that toggling back
                    // to it later counts as a change again.
                    pageCache.put("enablecontrol", enableControl);
                    this.getModel().setDataChanged(false);
                    this.getView().showSuccessNotification(
                            ResManager.loadKDString("保存成功。", "SalarySlipParameterEdit_2",
                                    "swc-hsbs-formplugin", new Object[0]));
                    break;
                case OPKEY_CANCEL:
                    // 有未保存的更改时弹出确认，否则直接回到查看状态并刷新页面
                    if (!checkDataChange()) {
                        this.changeViewStatus(OperationStatus.VIEW);
                        this.getView().updateView();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens the discard-changes confirmation only when the model is dirty, then returns the dirty
     * flag; the dialog does not block, so the return value only tells the caller whether a dialog
     * was shown.
     */
    private boolean checkDataChange() {
        boolean isChange = this.getView().getModel().getDataChanged();
        if (isChange) {
            Map<Integer, String> btnNameMaps = new HashMap<Integer, String>();
            btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑", "SalaryParameterTreePlugin_0", "swc-hsbs-formplugin", new Object[0]));
            btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "SalaryParameterTreePlugin_1", "swc-hsbs-formplugin", new Object[0]));
            String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。", "SalaryParameterTreePlugin_2", "swc-hsbs-formplugin", new Object[0]);
            // Turns a literal backslash-r backslash-n sequence from the resource text into a real
            // line break.
            msg = msg.replaceAll("\\\\r\\\\n", "\r\n");
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(CONFIRM_TAX_SAVE, this);
            MessageBoxOptions options = MessageBoxOptions.OKCancel;
            // Button labels are keyed by MessageBoxResult value: Cancel reads "back to edit" and
            // Yes reads "exit directly".
            this.getView().showConfirm(msg, this.getView().getModel().getChangeDesc(), options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);

        }
        return this.getView().getModel().getDataChanged();

    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        // Only a Yes answer to this page's confirmation discards the edits by returning to view
        // status and reloading the view; Cancel keeps the form in edit status.
        if (CONFIRM_TAX_SAVE.equals(event.getCallBackId()) && event.getResult().equals(MessageBoxResult.Yes)) {
            this.changeViewStatus(OperationStatus.VIEW);
            this.getView().updateView();
        }
    }

    private void changeViewStatus(final OperationStatus status) {
        this.getView().setStatus(status);
        // VIEW hides save and cancel and shows edit, and any other status does the opposite.
        boolean isVisible = OperationStatus.VIEW.equals(status);
        this.getView().setVisible(!isVisible,new String[]{BAR_SAVE,BAR_CANCEL});
        this.getView().setVisible(isVisible,new String[]{BAR_EDIT});
    }


    // 主表字段值监听，与缓存的原值对比，判断是否需要提示保存。
    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        String fieldKey = evt.getProperty().getName();
        ChangeData[] changeSets = evt.getChangeSet();
        if ("enablecontrol".equals(fieldKey)) {
            SWCPageCache pageCache = new SWCPageCache(this.getView());
            Boolean originalValue = pageCache.get("enablecontrol", Boolean.class);
            // Only the first change entry is read. Example: with baseline true, unticking gives
            // false, which differs, so the form is marked dirty; ticking again gives true, which
            // equals the baseline, so the dirty flag is cleared.
            Boolean newValue = (Boolean) changeSets[0].getNewValue();
            if (originalValue.equals(newValue)) {
                this.getModel().setDataChanged(false);
            } else {
                this.getModel().setDataChanged(true);
            }
        }
    }


}
