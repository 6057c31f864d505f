/*
 * Base of the salary parameter forms that edit one switch. beforeBindData loads the parameter
 * stored for the form's custom parameter "id" into the model, and the save operation is handed
 * the same id so that it stores the form's values under it, and a successful save shows a success
 * notification as the other parameter forms do. Subclasses write their notes into
 * labels through setText.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryparameter;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * 单开关参数配置页面基类
 */
public class SingleParamBasePlugin extends SWCDataBaseEdit {

    private static final String OPKEY_SAVE = "save";

    @Override
    public void beforeBindData(EventObject evt) {
        Map<String, Object> paramDataMap = SWCSalaryParameterServiceHelper.getSalaryParam(Long.parseLong(getCfgId()));
        // With nothing stored, the form keeps its default values.
        if (paramDataMap == null || paramDataMap.isEmpty()) {
            return;
        }
        getModel().beginInit();
        paramDataMap.forEach((key, value) -> getModel().setValue(key, value));
        getModel().endInit();
        getModel().setDataChanged(false);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        if (OPKEY_SAVE.equals(operate.getOperateKey())) {
            operate.getOption().setVariableValue("id", getCfgId());
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        if (args.getOperationResult().isSuccess() && OPKEY_SAVE.equals(operate.getOperateKey())) {
            getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "SingleParamBasePlugin_0",
                "swc-hsbs-formplugin", new Object[0]));
        }
    }

    private String getCfgId() {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        return (String) showParameter.getCustomParam("id");
    }

    /**
     * 设置标签文本
     */
    protected void setText(String key, String text) {
        Label label = getControl(key);
        label.setText(text);
    }
}
