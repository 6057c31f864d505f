/*
 * Edit form for a mapping scheme whose entityentity rows each pair a salary item with an insurance
 * item held by the sitbs service. Before binding, loadInsuranceItem fetches each row's insurance
 * item details remotely and fills the display columns. The add operation opens a multi-select
 * salary item list filtered by getItemFilter. Clicking a row's insuranceitemname opens a
 * single-select insurance item list, narrowed to the scheme's country and the row's data type.
 * Both lists report back through closedCallBack, keyed by the action id given to openItemF7;
 * saving requires org permission, and changing the country empties the entries.
 */
package kd.swc.hsbs.formplugin.web.insurancemap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.constants.SWCBaseConstants;
import kd.swc.hsbp.common.util.SWCListUtils;
import kd.swc.hsbp.common.util.SWCMServiceUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * 薪酬福利外部基数映射方案编辑
 */
public class InsuranceItemMappingSchemeEdit extends SWCDataBaseEdit
        implements BeforeF7SelectListener {

    /**
     * Serves both as the add operation key and as the close-callback action id, so one constant
     * routes the selection to addItemEntry.
     */
    private static final String ADD_KEY = "donothing_add";
    /**
     * Both the insurance item list form id and its callback action id.
     */
    private static final String SITBS_INSURANCE_ITEM = "sitbs_insuranceitem";
    private static final String SALARYITEM_KEY = "salaryitem";

    @Override
    public void registerListener(EventObject eventObject) {
        // Lets click() handle the insuranceitemname control, which opens the insurance item list.
        addClickListeners("insuranceitemname");
        // Lets beforeF7Select filter the salaryitem field's own F7.
        BasedataEdit salaryItemEdit = this.getView().getControl(SALARYITEM_KEY);
        salaryItemEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        // Fills the display columns from the remote service before the data is bound to the view.
        loadInsuranceItem();
    }

    /**
     *     变更打开时，标记不清除分录行
     * @param eventArgs
     */
    @Override
    public void afterBindData(EventObject eventArgs) {
        // Only a custom param isChange holding true sets the flag; a missing or false value leaves
        // the page cache untouched.
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        if (Objects.nonNull(customParams) && Objects.nonNull(customParams.get("isChange"))
            && (Boolean) customParams.get("isChange")) {
            this.getPageCache().put("isClearRow", "false");
        }
    }

    /**
     *     获取企业社保系统中的外部基数项目，设置页面显示信息
     */
    private void loadInsuranceItem() {
        DynamicObject dataEntity =
                this.getModel().getDataEntity(true);
        DynamicObjectCollection entityentity = dataEntity.getDynamicObjectCollection("entityentity");
        List<Long> itemIds = entityentity.stream().map(entity -> {
            return entity.getLong("insuranceitem");
        }).collect(Collectors.toList());
        // With no entry rows there is nothing to look up, so the remote call is skipped.
        if (SWCListUtils.isEmpty(itemIds)) {
            return;
        }
        // One batched remote call returns, per insurance item id, a map holding groupname,
        // insuranceitemnumber and insuranceitemname.
        Map<Long, Map<String, String>> resultMap = (Map<Long, Map<String, String>>) SWCMServiceUtils
                .invokeSITService("sitbs", "ISITBSService", "getInsuranceItemByIds", new Object[] {itemIds});
        // Walks rows by index because setValue needs the row index. A row whose id is absent from
        // the result keeps its display fields as they were.
        for (int i = 0; i < entityentity.size(); i++) {
            Long itemId = entityentity.get(i).getLong("insuranceitem");
            Map<String, String> itemContentMap = resultMap.get(itemId);
            if (itemContentMap != null) {
                this.getModel().setValue("groupname", itemContentMap.get("groupname"), i);
                this.getModel().setValue("insuranceitemnumber", itemContentMap.get("insuranceitemnumber"), i);
                this.getModel().setValue("insuranceitemname", itemContentMap.get("insuranceitemname"), i);
            }
        }
        // 避免打开新的面板出现是否放弃编辑的提醒
        this.getView().getModel().setDataChanged(false);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        String opKey = formOperate.getOperateKey();
        switch (opKey) {
            case ADD_KEY: {
                // Cancels the framework's own add, so rows are created only from items picked in
                // the list, through closedCallBack and addItemEntry.
                args.setCancel(true);
                QFilter itemFilter = getItemFilter();
                // Multi-select salary item list limited by getItemFilter; its result comes back
                // under ADD_KEY.
                openItemF7("hsbs_salaryitem", ADD_KEY, Collections.singletonList(itemFilter),
                        "bos_listf7", true);
                break;
            }
            case "save": {
                // Super users skip the organization check entirely.
                if (!SWCPermissionServiceHelper.isSuperUser()) {
                    HasPermOrgResult permOrgs =
                            SWCPermissionServiceHelper.getPermOrgs("29","/UHLXNRR9KPZ",
                                    "hsbs_insurproscheme", "47150e89000000ac");
                    long orgId = getModel().getDataEntity().getLong("org.id");
                    // With permission on all orgs the save proceeds; otherwise the scheme's org id
                    // must appear in the returned list.
                    if (!permOrgs.hasAllOrgPerm()) {
                        List<Long> hasPermOrgs = permOrgs.getHasPermOrgs();
                        if (hasPermOrgs != null && hasPermOrgs.contains(orgId)) {
                            // Leaves the switch and lets the save continue.
                            break;
                        } else {
                            // A null list, or an org outside it, cancels the save and names the
                            // org in the error.
                            args.setCancel(true);
                            this.getView()
                                    .showErrorNotification(
                                            ResManager.loadKDString("暂无算发薪管理组织“{0}”权限，操作失败。", "InsuranceItemMappingSchemeEdit_0", "swc-hsbs-formplugin", new Object[]
                                            {getModel().getDataEntity().getString("org.name")}));
                        }
                    }
                }
                break;
            }
            case "donothing": {
                // The plain donothing operation is always cancelled here.
                args.setCancel(true);
                break;
            }
            default:
                break;
        }
    }

    /**
     *     外部基数项目过滤：所属国家、启用、已审核
     */
    private List<QFilter> getSinsuranceItemFilter(Long countryId) {
        // Returns a mutable list holding one combined filter, so click() can append the storage
        // type condition.
        List<QFilter> qFilters = new ArrayList<>(1);
        QFilter filter = new QFilter("country", "=",
                countryId);
        // 启用
        filter.and(new QFilter("enable", "=", "1"));
        // 已审核
        filter.and(new QFilter("status", "=", "C"));
        qFilters.add(filter);
        return qFilters;
    }

    /**
     *   a.  基本薪酬 = 1393357138549742592
     *   b.  备注：“薪酬项目类型”下的“基本薪酬”薪酬项目
     *   c.  排除分录中已存在的项目，并返回满足条件的数据：1. 启用；2. 已审核；3. 适用地区类型为1，或为2且属于参保方所属国家；
     *       4. 数据类型为整数(num)或者货币(amount)；5. 有基础资料权限；6. 输出货币为人民币或0。
     */
    private QFilter getItemFilter() {
        DynamicObject dyObj = getModel().getDataEntity(true);
        // Limits the list to salary items that the scheme's org has base data permission for.
        QFilter baseDataFilter = SWCPermissionServiceHelper.getBaseDataFilter("hsbs_salaryitem",
            dyObj.getLong("org.id"));
        QFilter filter =
                new QFilter("salaryitemtype.id", "=", 1393357138549742592L);
        DynamicObjectCollection entityentity = dyObj.getDynamicObjectCollection("entityentity");
        // Ids of salary items already in the entries are excluded, so this list cannot add the
        // same item twice.
        List<Long> existIds = entityentity.stream().map(object -> {
            return object.getLong("salaryitem.id");
        }).collect(Collectors.toList());
        filter.and(new QFilter("id", "not in", existIds));
        QFilter filter1 = new QFilter("areatype", "=", "1");
        QFilter filter2 = new QFilter("areatype", "=", "2");
        filter2.and(new QFilter("country", "=", dyObj.getLong("country.id")));
        // Area type 1 items pass for any country. Area type 2 items pass only when their country
        // equals the scheme's country, so a type 2 item of another country is dropped.
        filter.and(filter2.or(filter1));
        // 启用
        filter.and(new QFilter("enable", "=", "1"));
        // 已审核
        filter.and(new QFilter("status", "=", "C"));
        // 数据类型为整数和货币
        List<String> storageTypes = Arrays.asList("num", "amount");
        filter.and("datatype.storagetype", "in", storageTypes);
        filter.and(baseDataFilter);
        List<Long> targetCurrencyList = Arrays.asList(SWCBaseConstants.CURRENCY_CNY, 0L);
        QFilter currencyFilter = new QFilter("outputcurrency", "in", targetCurrencyList);
        filter.and(currencyFilter);
        return filter;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String callBackValue = closedCallBackEvent.getActionId();
        // Both handlers return early on null or empty return data.
        ListSelectedRowCollection rows = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
        // Routes on the action id that openItemF7 placed in the CloseCallBack.
        switch (callBackValue) {
            case SITBS_INSURANCE_ITEM: {
                setSinsurItemValue(rows);
                break;
            }
            case ADD_KEY: {
                addItemEntry(rows);
                break;
            }
            default:
                break;
        }
    }

    /**
     *   F7 弹窗 通用
     * @param billFormId
     * @param callBackParam
     * @param qFilters
     * @param formId
     * @param isMulti
     */
    private void openItemF7(String billFormId, String callBackParam, List<QFilter> qFilters, String formId,
                            boolean isMulti) {
        // Opens a modal 960x580 lookup list with permission checking on. The filters become its
        // list filter parameter, and the callback returns the selection to closedCallBack under
        // callBackParam.
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setBillFormId(billFormId);
        showParameter.setFormId(formId);
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("960px");
        styleCss.setHeight("580px");
        showParameter.getOpenStyle().setInlineStyleCss(styleCss);
        showParameter.setLookUp(true);
        showParameter.setMultiSelect(isMulti);
        showParameter.setShowTitle(false);
        showParameter.setHasRight(true);
        showParameter.setListFilterParameter(new ListFilterParameter(qFilters, null));
        showParameter.setCloseCallBack(new CloseCallBack(this, callBackParam));
        this.getView().showForm(showParameter);
    }

    /**
     *   外部基数项目赋值
     * @param rows
     */
    private void setSinsurItemValue(ListSelectedRowCollection rows) {
        // A null or empty selection changes nothing.
        if (rows == null || rows.size() == 0) {
            return;
        }
        List<Long> itemIds = rows.stream().map(row -> {
            return (Long) row.getPrimaryKeyValue();
        }).collect(Collectors.toList());
        Map<Long, Map<String, String>> resultMap = (Map<Long, Map<String, String>>) SWCMServiceUtils
                .invokeSITService("sitbs", "ISITBSService", "getInsuranceItemByIds", new Object[] {itemIds});

        AbstractFormDataModel model = (AbstractFormDataModel) getModel();
        // Writes into whichever entry row is current when the list closes.
        int rowIndex = model.getEntryCurrentRowIndex("entityentity");
        // Only the first selected row is used, matching the single-select list opened from
        // click().
        ListSelectedRow listSelectedRow = rows.get(0);
        Map<String, String> itemContentMap = resultMap.get(listSelectedRow.getPrimaryKeyValue());
        // If the service has no details for the id, the row is left unchanged, including its
        // insuranceitem id.
        if (itemContentMap != null) {
            model.setValue("insuranceitem", listSelectedRow.getPrimaryKeyValue(), rowIndex);
            model.setValue("groupname", itemContentMap.get("groupname"), rowIndex);
            model.setValue("insuranceitemnumber", itemContentMap.get("insuranceitemnumber"), rowIndex);
            model.setValue("insuranceitemname", itemContentMap.get("insuranceitemname"), rowIndex);
        }
    }

    /**
     *   新增薪酬项目分录行
     * @param rows
     */
    private void addItemEntry(ListSelectedRowCollection rows) {
        if (rows == null || rows.size() == 0) {
            return;
        }
        AbstractFormDataModel model = (AbstractFormDataModel) getModel();
        // Builds one new row per selected primary key, each with only salaryitem set; the
        // insurance item columns stay blank until chosen through click().
        TableValueSetter vs = new TableValueSetter();
        vs.addField("salaryitem", new Object[0]);
        for (ListSelectedRow listSelectedRow : rows) {
            vs.addRow(new Object[] {listSelectedRow.getPrimaryKeyValue()});
        }
        // Rows are created in the model's init mode, and updateView then shows the new rows in the
        // grid.
        model.beginInit();
        model.batchCreateNewEntryRow("entityentity", vs);
        model.endInit();
        getView().updateView("entityentity");
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        switch (fieldKey) {
            case SALARYITEM_KEY: {
                // The salaryitem field's own F7 gets the same filter as the add list, so both ways
                // of picking offer the same items.
                beforeF7SelectEvent.addCustomQFilter(getItemFilter());
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String fieldKey = args.getProperty().getName();
        switch (fieldKey) {
            case "country": {
                // Both lists depend on the country, so every entry row is removed when it changes,
                // including rows picked under the old country.
                getModel().deleteEntryData("entityentity");
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        switch (key) {
            case "insuranceitemname": {
                DynamicObject dyObj = this.getModel().getDataEntity();
                Long countryId = dyObj.getLong("country.id");
                int entityIndex =  getModel().getEntryCurrentRowIndex("entityentity");
                // Reads the salary item on the current entry row.
                DynamicObject salaryitem = (DynamicObject) getModel().getValue(SALARYITEM_KEY, entityIndex);
                // 当前行未选择薪酬项目
                if (salaryitem == null) {
                    return;
                }
                SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_salaryitem");
                // Loads the salary item again to read datatype.storagetype; if no record is found,
                // no list opens.
                salaryitem = helper.queryOne("datatype.storagetype", salaryitem.getPkValue());
                if (salaryitem == null) {
                    return;
                }
                List<QFilter> salaryItemFilters = getSinsuranceItemFilter(countryId);
                // The insurance item must share the salary item's storage type. For example, a
                // salary item stored as amount only offers amount insurance items of the scheme's
                // country that are enabled and audited.
                salaryItemFilters.add(new QFilter("datatype.storagetype", "=",
                        salaryitem.getString("datatype.storagetype")));
                // Opens a single-select tree list; the choice returns as SITBS_INSURANCE_ITEM and
                // is written by setSinsurItemValue.
                openItemF7(SITBS_INSURANCE_ITEM, SITBS_INSURANCE_ITEM, salaryItemFilters,
                        "bos_templatetreelistf7", false);
                break;
            }
            default:
                break;
        }
    }
}
