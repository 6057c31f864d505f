/*
 * Edit form for one salary parameter, the "acccalnoorder" flag, which loads the saved value for
 * the configuration id passed in the form's custom parameters and shows it read-only until Edit is
 * clicked. Changing the flag is checked at once against calculation records and accumulators, and
 * a rejected change is rolled back through a "noCheck" page-cache marker so the rollback's own
 * property change is not checked again. Save sends the configuration id to the operation, then
 * returns the form to view mode. Cancel returns to view mode at once when nothing changed; with
 * unsaved changes it asks for confirmation, and the confirm callback switches back to view mode.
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
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.business.taxservice.TaxCalServiceHelper;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * 薪酬核算累计顺序配置
 */
public final class AccCalOrderParamPlugin extends SWCDataBaseEdit{

    private static final String OPKEY_SAVE   = "save";
    private static final String OPKEY_EDIT   = "edit";
    private static final String OPKEY_CANCEL = "cancel";

    private static final String BAR_SAVE   = "barsave";
    private static final String BAR_EDIT   = "baredit";
    private static final String BAR_CANCEL = "barcancel";

    private static final String CONFIRM_TAX_SAVE = "confirm_tax_save";
    
    private static final String PARAM_PAGEID = "PARAM_PAGEID";

    public void beforeBindData(EventObject evt){
    	Label tipsLabel = getControl("tips");
    	String tipsMsg = ResManager.loadKDString("请谨慎操作，开启后，当薪资核算使用累加器进行累加计算时，将不再严格按最初始的计算顺序进行校验，即“先计算后回滚”的顺序执行，"
    			+ "这会导致累加结果数据出现错误。在每次薪资计算/计算回滚后，可在计算报告中的“计算提示消息”中了解具体提示信息。", "AccCalOrderParamPlugin_0", "swc-hsbs-formplugin");
    	tipsLabel.setText(tipsMsg);
    	FormShowParameter showParameter = this.getView().getFormShowParameter();
		String cfgId = (String)showParameter.getCustomParam("id");
		// Long.parseLong throws NumberFormatException if the "id" custom parameter is absent or
		// not numeric, so the form needs it.
		Map<String, Object> paramDataMap = SWCSalaryParameterServiceHelper.getSalaryParam(Long.parseLong(cfgId));
		if(paramDataMap == null || paramDataMap.isEmpty()) {
			// With no stored parameter the field defaults to "0". This branch returns before the
			// page id is put into the parent view's cache, so that happens only when saved data
			// exists.
			getModel().beginInit();
			getModel().setValue("acccalnoorder", "0");
			getModel().endInit();
			this.getModel().setDataChanged(false);
			this.changeViewStatus(OperationStatus.VIEW);
			return;
		}
		String accCalNoOrder = (String)paramDataMap.get("acccalnoorder");
		// beginInit/endInit set the loaded value without it being treated as a user edit, so
		// checkValue does not run for it.
		getModel().beginInit();
		getModel().setValue("acccalnoorder", accCalNoOrder);
		getModel().endInit();
		
		getView().getParentView().getPageCache().put(PARAM_PAGEID, this.getView().getPageId());
        this.changeViewStatus(OperationStatus.VIEW);
        this.getModel().setDataChanged(false);
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args){
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        switch(operateKey){
            case OPKEY_SAVE:
                // The page-cache id set here is overwritten two lines later, so the operation
                // always receives the custom-parameter id.
                operate.getOption().setVariableValue("id", this.getPageCache().get("id"));
                FormShowParameter showParameter = this.getView().getFormShowParameter();
        		String cfgId = (String)showParameter.getCustomParam("id");
        		operate.getOption().setVariableValue("id", cfgId);
                break;
            case OPKEY_EDIT:
                this.changeViewStatus(OperationStatus.EDIT);
                break;
        }
    }
    
    @Override
    public void propertyChanged(PropertyChangedArgs args){
        String optKey = args.getProperty().getName();
        if(SWCStringUtils.equals(optKey, "acccalnoorder")){
            checkValue(args);
        }
    }
    
    /**
     * 	存在计算中的核算任务时，不允许修改该值；
	 *  存在“运行时不校验累加顺序 为是”的累加器时，不允许将值改为“0”
     */
    private void checkValue(PropertyChangedArgs args){
    	SWCPageCache pageCache = new SWCPageCache(this.getView());
        // resetValue sets this marker before writing the old value back; that write fires
        // propertyChanged again, and the marker makes this call consume it and return without
        // checks.
        Boolean noCheck = pageCache.get("noCheck", Boolean.class);
        if(noCheck != null && noCheck){
        	pageCache.remove("noCheck");
            return;
        }
        // Flagged as changed before the checks; a rejected change clears the flag again in
        // resetValue.
        this.getModel().setDataChanged(true);
        ChangeData[] changeDatas = args.getChangeSet();
        // Only the first change entry is read, since the field is a single header value.
        ChangeData data = changeDatas[0];
        String oldVal = (String)data.getOldValue();
        String newVal = (String)data.getNewValue();
        // If either side is empty, for example the first assignment, the change is accepted
        // without the task or accumulator checks.
        if(SWCStringUtils.isEmpty(oldVal) || SWCStringUtils.isEmpty(newVal)) {
        	return;
        }
        String msg = ResManager.loadKDString("存在正在计算中或计算回滚中的薪资核算任务与核算名单，请稍候再试。", "AccCalOrderParamPlugin_1", "swc-hsbs-formplugin");
		// A running calculation blocks every change of the value, in either direction.
		boolean isExistCal = isExistCalTask();
		if(isExistCal) {
			this.resetValue(msg, oldVal);
			return;
		}
        // Only switching to "0" is checked against accumulators; switching to any other value
        // passes once no calculation is running.
        if("0".equals(newVal)) {
        	boolean hasAccData = checkAccData();
        	if(hasAccData) {
        		String accMsg = ResManager.loadKDString("存在“运行时不校验累加顺序”为“是”的且数据状态为“已审核”、使用状态为“可用”的累加器，"
            			+ "请调整累加器后再试。", "AccCalOrderParamPlugin_2", "swc-hsbs-formplugin");
            	this.resetValue(accMsg, oldVal);
        	}
        }
    }
    
    private void resetValue(String msg, String oldVal) {
    	SWCPageCache pageCache = new SWCPageCache(this.getView());
        // The marker must be set before setValue, because setValue synchronously raises the
        // property change that checkValue must skip.
        pageCache.put("noCheck", Boolean.TRUE);
        this.getView().showErrorNotification(msg);
        // 重置值
        this.getModel().setValue("acccalnoorder", oldVal);
        this.getModel().setDataChanged(false);
    }
    
    /**
     * 判断是否存在“运行时不校验累加顺序 为是”且已审核、可用的累加器
     */
    private boolean checkAccData() {
		SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_accumulator");
		// Counts accumulators with status "C", enable "1" and isacccalnoorder true; any count
		// above zero blocks the change.
		QFilter filter = new QFilter("status", "=", "C");
		filter.and(new QFilter("enable", "=", "1"));
		filter.and(new QFilter("isacccalnoorder", "=", Boolean.TRUE));
		int count = helper.count(new QFilter[]{filter});
		if(count > 0) {
			return true;
		}
		return false;
	}
    
    /**
     * 判断是否存在计算状态为“1”的核算记录
     */
    private boolean isExistCalTask() {
    	SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_calrecord");
    	// Any record with calstatus "1" counts, regardless of task or payroll group.
    	QFilter filter = new QFilter("calstatus", "=", "1");
    	int count = helper.count(new QFilter[]{filter});
    	if(count > 0) {
    		return true;
    	}
    	return false;
    }
    
    public void afterDoOperation(AfterDoOperationEventArgs args){
        super.afterDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        if(args.getOperationResult().isSuccess()){
            switch(operateKey) {
                case OPKEY_CANCEL:
                    // checkDataChange returns true when unsaved changes exist and a confirm dialog
                    // was opened; the form returns to view mode here only when nothing changed,
                    // otherwise confirmCallBack decides.
                    if (!checkDataChange()) {
                        changeViewStatus(OperationStatus.VIEW);
                        getView().updateView();
                    }
                    break;
                case OPKEY_SAVE:
                    // Back to view mode with the dirty flag cleared, so a later cancel does not
                    // prompt.
                    this.changeViewStatus(OperationStatus.VIEW);
                    this.getModel().setDataChanged(false);
                    getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "SalarySlipParameterEdit_2", "swc-hsbs-formplugin"));
                    // Called only after a successful save.
                    TaxCalServiceHelper.setTaxCalCacheMap();
                    break;
            }
        }
    }
    
    
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        if (CONFIRM_TAX_SAVE.equals(event.getCallBackId())
                && event.getResult().equals(MessageBoxResult.Yes)) {
            changeViewStatus(OperationStatus.VIEW);
            getView().updateView();
        }
    }


    /**
     * 询问用户更改了数据 是否保存 再决定 返回 编辑 或者 直接退出
     */
    private boolean checkDataChange() {
        boolean isChange = this.getView().getModel().getDataChanged();
        if (isChange) {
        	 // 询问保存
            Map<Integer, String> btnNameMaps = new HashMap<>();
            btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑", "SalaryParameterTreePlugin_0", "swc-hsbs-formplugin"));
            btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "SalaryParameterTreePlugin_1", "swc-hsbs-formplugin"));
            String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。", "SalaryParameterTreePlugin_2", "swc-hsbs-formplugin");
            // The regex matches a literal backslash-r-backslash-n sequence in the loaded text and
            // turns it into a real line break.
            msg = msg.replaceAll("\\\\r\\\\n","\r\n");
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(CONFIRM_TAX_SAVE, this);
            MessageBoxOptions options = MessageBoxOptions.OKCancel;
            // showConfirm does not block; the answer arrives later in confirmCallBack under the
            // CONFIRM_TAX_SAVE id.
            this.getView().showConfirm(msg, this.getView().getModel().getChangeDesc(), options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
        }
        // Because the dialog has not been answered yet, this returns the same value as isChange.
        return this.getView().getModel().getDataChanged();
    }
    
    /**
     * 更改视图状态
     */
    private void changeViewStatus(OperationStatus status){
        this.getView().setStatus(status);
        // In VIEW the Edit button is shown and Save/Cancel are hidden; any other status, such as
        // EDIT, reverses that.
        boolean isVisible = OperationStatus.VIEW.equals(status);
        this.getView().setVisible(!isVisible, BAR_SAVE, BAR_CANCEL);
        this.getView().setVisible(isVisible, BAR_EDIT);
    }
}
