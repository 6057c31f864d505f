/*
 * Drives the edit form of a collaboration trigger point, where a collaboration app is chosen
 * first, then an entity object, then parameter rows for that object's fields. The app picker is
 * limited to the default cloud ids, and the entity object picker to the chosen app. Changing the
 * app clears the entity object and both entries, and changing the entity object clears the
 * parameter rows. A new parameter opens a modal field picker whose close callback appends rows
 * holding only fieldkey. The derived columns (name, type, must-input, referenced base entity) are
 * then refilled from the entity's metadata. The same refill runs before binding and after loading.
 * Choosing an operation type copies its class into operationcls.
 */
package kd.swc.hsbs.formplugin.web.basedata.cloudcolla;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.IBillPlugin;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbs.business.cloudcolla.HSBSCloudCollaHelper;

/**
 * 协同执行触发点新增和编辑界面
 */
public class TriggerCollaEdit extends AbstractFormPlugin implements IBillPlugin, BeforeF7SelectListener {

    // 传入参数分录
    private static final String PARAM_ENTRYENTITY = "paramentryentity";
    // 实体对象
    private static final String ENTITY_OBJECT = "entityobject";

    // 实体对象参数分录字段
    private static final String FIELD_KEY = "fieldkey";
    /**
     * FIELD_NAME, FIELD_TYPE, FIELD_REF and IS_MUST_INPUT are both the map keys built in
     * getAllFieldPropValues and the column keys setParamEntryentityValue writes, so they must
     * match paramentryentity's column names.
     */
    private static final String FIELD_NAME = "fieldname";
    private static final String FIELD_TYPE = "fieldtype";
    private static final String FIELD_REF = "fieldref";
    private static final String OPERATION_TYPE = "operationtype";
    private static final String OPERATION_CLS = "operationcls";
    private static final String IS_MUST_INPUT = "ismustinput";
    // 协作应用
    private static final String BIZAPP = "bizapp";

    /**
     * Operation whose own execution is always cancelled in beforeDoOperation; it serves only to
     * open the field picker.
     */
    private static final String DONOTHING_NEWPARAM = "donothing_newparam";

    /**
     * Action id tying the picker's close callback to the handling branch in closedCallBack.
     */
    private static final String PARAMENTRY_ADD = "paramentry_add";


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both pickers report to the same beforeF7Select, which tells them apart by property name.
        BasedataEdit entityObject = this.getView().getControl(ENTITY_OBJECT);
        entityObject.addBeforeF7SelectListener(this);
        BasedataEdit bizApp = this.getView().getControl(BIZAPP);
        bizApp.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 对实体对象参数分录的字段名称与字段类型进行赋值
        initParamEntryentityFieldName();
    }

    @Override
    public void afterLoadData(EventObject e) {
        // 对实体对象参数分录的字段名称与字段类型进行赋值
        initParamEntryentityFieldName();
        // Reset after the refill so that values it wrote are not treated as user edits of a
        // freshly loaded record.
        this.getModel().setDataChanged(false);

        String entityId = this.getView().getParentView().getEntityId();
        // Opened from a payroll activity or its template, the trigger point is read-only here
        // because its modify button is hidden; any other parent keeps it.
        switch (entityId) {
            // 薪酬活动，薪酬活动模板界面不可编辑协同执行触发点数据, 自定义不限制
            case "hsbs_payrollactgtpl":
            case "hsbs_payrollact":
                this.getView().setVisible(Boolean.FALSE, "bar_modify");
                break;
            default:
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String fieldKey = e.getProperty().getName();
        // 获取模型，用于初始化期间批量修改数据
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();

        switch (fieldKey) {
            // 执行内容属性变化
            case OPERATION_TYPE:
                // Only the first change in the set is used to derive operationcls.
                setOperationCls(e.getChangeSet()[0].getNewValue());
                break;
            // 协作应用属性变化
            case BIZAPP:
                // The clearing runs in init mode, and the entity object is set directly on the
                // data entity rather than through setValue, so the affected controls are refreshed
                // explicitly after endInit.
                model.beginInit();
                // 清空实体对象
                this.getModel().getDataEntity().set(ENTITY_OBJECT, null);
                // 清掉传入参数的分录数据
                this.getModel().deleteEntryData(PARAM_ENTRYENTITY);
                // 清空执行插件的分录数据
                this.getModel().deleteEntryData("pluginentryentity");
                model.endInit();
                this.getView().updateView(ENTITY_OBJECT);
                this.getView().updateView(PARAM_ENTRYENTITY);
                this.getView().updateView("pluginentryentity");
                break;
            // 实体对象属性变化
            case ENTITY_OBJECT:
                // A different entity object invalidates the parameter rows, whose keys belong to
                // the old object's fields; plugin rows are kept because they depend on the app.
                model.beginInit();
                // 清掉传入参数的分录数据
                this.getModel().deleteEntryData(PARAM_ENTRYENTITY);
                model.endInit();
                this.getView().updateView(PARAM_ENTRYENTITY);

                break;
            default:
                break;
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String fieldKey = event.getProperty().getName();
        switch (fieldKey) {
            case BIZAPP:
                // The same id list is passed to the picker and used as an "in" filter on bizcloud,
                // so only apps of those clouds can be listed.
                List<String> cloudIdList = HSBSCloudCollaHelper.getDefaultCloudIds();
                ListShowParameter listShowParameter = (ListShowParameter) event.getFormShowParameter();
                // 可选的云 id
                listShowParameter.setCustomParam("bizcloudids", cloudIdList);
                // 设置聚焦云 id
                listShowParameter.setCustomParam("focusCloudId", "/U+QDTL900//");
                // 设置过滤
                QFilter bizCloudFilter = new QFilter("bizcloud", "in", cloudIdList);
                listShowParameter.getListFilterParameter().getQFilters().add(bizCloudFilter);
                break;
            // 实体对象开窗
            case ENTITY_OBJECT:
                DynamicObject bizapp = this.getModel().getDataEntity().getDynamicObject(BIZAPP);
                // Entity objects are filtered by app, so the picker is cancelled until an app is
                // chosen.
                if (null == bizapp) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先选择“协作应用”。",
                        "TriggerCollaEdit_1",
                        "swc-hsbs-formplugin", new Object[0]));
                    event.setCancel(true);
                    return;
                }
                // 按协作应用过滤实体对象
                ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
                Set<String> bizAppIds = new HashSet<>();
                // The app id is cast to String, passed as a JSON array in bizappids, and also
                // applied as an equality filter on bizappid.
                bizAppIds.add((String) bizapp.get("id"));
                showParameter.setCustomParam("bizappids", SerializationUtils.toJsonString(bizAppIds));
                QFilter filter = new QFilter("bizappid", "=", bizapp.get("id"));
                showParameter.getListFilterParameter().getQFilters().add(filter);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            // 新增传入参数
            case DONOTHING_NEWPARAM:
                // Cancelled before validation, so the platform never runs this operation; when an
                // entity object is set, the field picker opens instead.
                args.setCancel(true);
                // 打开实体对象字段界面
                if (!this.validEntityObject()) {
                    return;
                }
                this.showEntityObjectFieldsPage();
                break;
            // 新增执行插件
            case "newpluginentry":
                DynamicObject bizApp = this.getModel().getDataEntity().getDynamicObject(BIZAPP);
                // Without an app the new plugin row is refused, since afterDoOperation fills its
                // pluginapp from the app.
                if (bizApp == null) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先选择“协作应用”。",
                        "TriggerCollaEdit_1",
                        "swc-hsbs-formplugin", new Object[0]));
                    args.setCancel(true);
                }
                break;
            // 新增执行内容
            case "newexeparam":
                // 校验是否选择实体对象
                if (!this.validEntityObject()) {
                    // Execution parameters also need an entity object and are refused without one.
                    args.setCancel(true);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 实体对象校验
     */
    private boolean validEntityObject() {
        // Shows the tip itself and returns false, leaving cancellation to the caller.
        DynamicObject dyobj = this.getModel().getDataEntity().getDynamicObject(ENTITY_OBJECT);
        if (null == dyobj) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择“实体对象”。",
                "TriggerCollaEdit_2",
                "swc-hsbs-formplugin", new Object[0]));
            return false;
        }
        return true;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            // 执行插件
            case "newpluginentry":
                // The new plugin row is taken to be the last one, so with three rows after adding,
                // pluginapp is written to index 2.
                DynamicObject dataEntity = this.getModel().getDataEntity(true);
                DynamicObjectCollection pluginEntry = this.getModel().getEntryEntity("pluginentryentity");
                String masterApp = dataEntity.getString("bizapp.masterid");
                // The app's masterid is preferred when non-empty; otherwise the app object itself
                // is stored.
                if (SWCStringUtils.isNotEmpty(masterApp)) {
                    this.getModel().setValue("pluginapp", masterApp, pluginEntry.size() - 1);
                } else {
                    this.getModel().setValue("pluginapp", dataEntity.get("bizapp"), pluginEntry.size() - 1);
                }
                this.getView().updateView("pluginentryentity");
                break;
            default:
                break;

        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        Object returnData = event.getReturnData();
        switch (actionId) {
            // 实体对象参数新增
            case PARAMENTRY_ADD:
                // returnData is the list of field keys chosen in the picker; other action ids are
                // ignored.
                handleSelectedFields(returnData);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化参数分录的字段名 与字段类型
     */
    private void initParamEntryentityFieldName() {
        // Does nothing without an entity object. Otherwise row keys are read in entry order,
        // turned into index-aligned property maps, and written back row by row.
        DataEntityPropertyCollection entityProps = this.getEntityObjectProperties();
        if (null != entityProps) {
            // 参数分录
            DynamicObjectCollection entryentities = this.getModel().getEntryEntity(PARAM_ENTRYENTITY);
            // 字段key
            List<String> fieldKeys = this.getAllFieldKeys(entryentities);
            // 字段值
            List<Map<String, String>> fieldPropValues = getAllFieldPropValues(entityProps, fieldKeys);
            // 填充分录
            setParamEntryentityValue(fieldPropValues);
        }
    }

    /**
     * 填充参数分录
     */
    private void setParamEntryentityValue(List<Map<String, String>> fieldPropValues) {
        IDataModel model = this.getModel();
        model.beginInit();
        int size = fieldPropValues.size();
        // Index i of the list is row i of the entry, because one map is built per key. An empty
        // placeholder map writes nothing, so e.g. keys [a, x, b] with x unknown fill rows 0 and 2
        // and leave row 1 as it was.
        for (int i = 0; i < size; i++) {
            Map<String, String> fieldPropValue = fieldPropValues.get(i);
            for (Map.Entry<String, String> fieldEntry : fieldPropValue.entrySet()) {
                // Only keys present in a map are written, so a non-basedata field, which has no
                // FIELD_REF entry, leaves that row's fieldref unchanged.
                model.setValue(fieldEntry.getKey(), fieldEntry.getValue(), i);
            }
        }

        model.endInit();
        this.getView().updateView(PARAM_ENTRYENTITY);
    }

    /**
     * 获取所有参数分录的字段key
     */
    private List<String> getAllFieldKeys(DynamicObjectCollection entryentities) {
        List<String> fieldKeys = new ArrayList<>();
        // Keys come in entry order, which keeps the later lists aligned with row numbers.
        for (DynamicObject entryentity : entryentities) {
            fieldKeys.add(entryentity.getString(FIELD_KEY));
        }
        return fieldKeys;
    }

    /**
     * 获取实体对象的主实体类型的属性
     */
    private DataEntityPropertyCollection getEntityObjectProperties() {
        DynamicObject dyobj = this.getModel().getDataEntity().getDynamicObject(ENTITY_OBJECT);
        if (null != dyobj) {
            // The entity object's number is used as the entity type id for the metadata lookup.
            MainEntityType entityType = EntityMetadataCache
                .getDataEntityType(dyobj.getString("number"));
            return entityType.getProperties();
        }
        return null;
    }

    /**
     * 获取所有字段的相关属性（字段名称、字段类型、字段关联的基础资料Id）
     */
    private List<Map<String, String>> getAllFieldPropValues(DataEntityPropertyCollection entityProps,
                                                            List<String> fieldKeys) {
        List<Map<String, String>> propValues = new ArrayList<>();
        List<String> noMatchFields = new ArrayList<>();
        for (String fieldKey : fieldKeys) {
            Map<String, String> propValue = new HashMap<>();
            IDataEntityProperty prop = entityProps.get(fieldKey);
            if (null != prop) {
                propValue.put(FIELD_NAME, prop.getDisplayName().toString());
                propValue.put(FIELD_TYPE, prop.getPropertyType().getName());
                // A field counts as must-input only when it is a FieldProp or BasedataProp marked
                // so; the result is stored as "1" or "0" because the map holds strings.
                Boolean isMustInput = (prop instanceof FieldProp && ((FieldProp) prop).isMustInput())
                    || (prop instanceof BasedataProp && ((BasedataProp) prop).isMustInput());
                propValue.put(IS_MUST_INPUT, isMustInput ? "1" : "0");
                if (prop instanceof BasedataProp) {
                    BasedataProp basedataProp = (BasedataProp) prop;
                    propValue.put(FIELD_REF, basedataProp.getBaseEntityId());
                }
                propValues.add(propValue);
            } else {
                noMatchFields.add(fieldKey);
                // 占位，保证结果下标与分录行号一致
                propValues.add(propValue);
            }
        }
        // All unmatched keys are shown together in one comma-joined error.
        if (!noMatchFields.isEmpty()) {
            String join = String.join(",", noMatchFields);
            this.getView().showErrorNotification(
                ResManager.loadKDString("无法对应的字段为：“{0}”",
                    "TriggerCollaEdit_0",
                    "swc-hsbs-formplugin", new Object[]{join}));
        }
        return propValues;
    }

    /**
     * 根据执行内容设置主表的执行内容类别
     */
    private void setOperationCls(Object operationTypeObj) {
        // A null or non-object value, such as after clearing the operation type, clears
        // operationcls.
        if (operationTypeObj instanceof DynamicObject) {
            DynamicObject operationTypeDyobj = (DynamicObject) operationTypeObj;
            this.getModel().setValue(OPERATION_CLS, operationTypeDyobj.get("operationcls.id"));
        } else {
            this.getModel().setValue(OPERATION_CLS, null);
        }
    }

    /**
     * 处理新增的字段
     */
    @SuppressWarnings("unchecked")
    private void handleSelectedFields(Object returnData) {
        List<String> selectedFieldKeys = (List<String>) returnData;
        // A null or empty selection, including a picker closed without choosing, adds nothing.
        if (CollectionUtils.isEmpty(selectedFieldKeys)) {
            return;
        }
        // The refill after adding recomputes every row, not only the new ones, since it reads all
        // keys of the entry.
        addEntry(selectedFieldKeys);
        initParamEntryentityFieldName();
    }

    /**
     * 新增参数分录
     */
    private void addEntry(List<String> fieldKeys) {
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();

        model.beginInit();

        TableValueSetter setter = new TableValueSetter();
        // Setter indexes count within the new batch from 0, independent of rows already in the
        // entry; each new row gets only its fieldkey here.
        int startIndex = 0;
        for (String fieldKey : fieldKeys) {
            setter.set(FIELD_KEY, fieldKey, startIndex);
            startIndex++;
        }

        model.batchCreateNewEntryRow(PARAM_ENTRYENTITY, setter);

        model.endInit();
        this.getView().updateView(PARAM_ENTRYENTITY);
    }

    /**
     * 显示字段选择界面（回显分录已经存在的）
     */
    private void showEntityObjectFieldsPage() {
        // Called only after validEntityObject succeeded, so entityObject is non-null below.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.setFormId("hsbs_entobjfieldsmodal");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        DynamicObject entityObject = this.getModel().getDataEntity().getDynamicObject(ENTITY_OBJECT);
        // 实体对象
        formShowParameter.setCustomParam("entiytObject", entityObject.getString("number"));
        // 已选中的字段 key
        List<String> selectedKeys = new ArrayList<>();
        DynamicObjectCollection paramEntry = this.getModel().getEntryEntity(PARAM_ENTRYENTITY);
        if (CollectionUtils.isNotEmpty(paramEntry)) {
            // Keys already in the entry are passed as selectedKeys so the picker can show them as
            // chosen; an empty entry sends an empty list.
            selectedKeys = paramEntry.stream().map(entry -> entry.getString(FIELD_KEY)).collect(Collectors.toList());
        }
        formShowParameter.setCustomParam("selectedKeys", selectedKeys);
        // The callback routes the picker's result to closedCallBack under PARAMENTRY_ADD.
        formShowParameter.setCloseCallBack(new CloseCallBack(this, PARAMENTRY_ADD));
        this.getView().showForm(formShowParameter);
    }
}
