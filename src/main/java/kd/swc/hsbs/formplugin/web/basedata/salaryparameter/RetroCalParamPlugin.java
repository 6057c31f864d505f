/*
 * Edits the retroactive-calculation parameters "isenableretrocal" and "isenablecalstep".
 * beforeBindData loads the stored values for a configuration id, and beforeDoOperation passes the
 * same id to the save operation. When the form's "id" custom parameter is empty, both methods fall
 * back to CalConstants.RETROCAL_CFG_ID, so loading and saving always target the same
 * configuration. A successful save shows a notification.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryparameter;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.common.constants.CalConstants;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * @Description 补发配置页面
 */
public class RetroCalParamPlugin extends SWCDataBaseEdit {

    private static final String OPKEY_SAVE = "save";

    @Override
    public void beforeBindData(EventObject evt) {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        String cfgIdStr = (String) showParameter.getCustomParam("id");
        Long cfgId = null;
        // An empty custom id selects the default retro configuration, and any other value must
        // parse as a long.
        if (SWCStringUtils.isEmpty(cfgIdStr)) {
            cfgId = CalConstants.RETROCAL_CFG_ID;
        } else {
            cfgId = Long.parseLong(cfgIdStr);
        }
        Map<String, Object> paramDataMap = SWCSalaryParameterServiceHelper.getSalaryParam(cfgId);
        // With nothing stored, the form keeps its default values and the dirty flag is left
        // untouched.
        if (paramDataMap == null || paramDataMap.size() == 0) {
            return;
        } else {
            Boolean isEnableRetroCal = (Boolean) paramDataMap.get("isenableretrocal");
            // Each key is applied only when present, so a missing value keeps the form's default
            // instead of being set to null.
            if(isEnableRetroCal != null) {
                this.getModel().setValue("isenableretrocal", isEnableRetroCal);
            }
            Boolean isEnableCalstep = (Boolean) paramDataMap.get("isenablecalstep");
            if(isEnableCalstep != null) {
                this.getModel().setValue("isenablecalstep", isEnableCalstep);
            }
            // Clearing the dirty flag stops the values just loaded from being treated as unsaved
            // edits.
            this.getModel().setDataChanged(false);
        }
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        switch (operateKey) {
            case OPKEY_SAVE:
                FormShowParameter showParameter = this.getView().getFormShowParameter();
                String cfgId = (String) showParameter.getCustomParam("id");
                // This mirrors the fallback in beforeBindData so that the save writes to the same
                // configuration that was loaded.
                if(SWCStringUtils.isEmpty(cfgId)){
                    cfgId = String.valueOf(CalConstants.RETROCAL_CFG_ID);
                }
                operate.getOption().setVariableValue("id", cfgId);
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // The success notice is shown only when the save operation reports success.
        if (args.getOperationResult().isSuccess()) {
            switch (operateKey) {
                case OPKEY_SAVE:
                    this.getView().showSuccessNotification(
                            ResManager.loadKDString("保存成功。", "RetroCalParamPlugin_0",
                                     "swc-hsbs-formplugin", new Object[0]));
                    break;
                default:
                    break;
            }
        }
    }
}
