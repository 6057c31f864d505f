// Stand-in for the form platform: the host; one view serves forms and lists, runs the plug-ins that the design registers, and records what they did.
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.IBillPlugin;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.DataStore;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;

public class FormView implements IListView {

    private static int pageCount;

    private final FormShowParameter showParameter;

    private final FormView parentView;

    private final String entityId;

    private final MainEntityType entityType;

    private final AbstractFormDataModel model;

    private final List<AbstractFormPlugin> plugins = new ArrayList<>();

    private final String pageId;

    private OperationStatus status;

    private final IPageCache pageCache = new IPageCache() {

        private final Map<String, String> values = new HashMap<>();

        @Override
        public String get(String key) {
            return values.get(key);
        }

        @Override
        public void put(String key, String value) {
            values.put(key, value);
        }

        @Override
        public void remove(String key) {
            values.remove(key);
        }
    };

    private final Map<String, List<Object>> listeners = new HashMap<>();

    private ListDataProvider listDataProvider;

    private Object focusRowPkId;

    // What the plug-ins did, as the user would see it.
    private final Map<String, Boolean> enabled = new HashMap<>();

    private final Map<String, Boolean> visible = new HashMap<>();

    private final Map<String, String> texts = new HashMap<>();

    private final List<String> notifications = new ArrayList<>();

    private final List<FormView> children = new ArrayList<>();

    private String confirmMessage;

    private ConfirmCallBackListener confirmListener;

    private FormView(FormShowParameter showParameter, FormView parentView) {
        this.showParameter = showParameter;
        this.parentView = parentView;
        this.entityId = showParameter instanceof ListShowParameter
            ? ((ListShowParameter) showParameter).getBillFormId() : showParameter.getFormId();
        this.entityType = EntityMetadataCache.getDataEntityType(entityId);
        this.model = new AbstractFormDataModel(entityType, args -> each(plugin -> plugin.propertyChanged(args))) {
        };
        this.pageId = showParameter.getPageId() != null ? showParameter.getPageId() : "page" + (++pageCount);
        this.status = showParameter.getStatus();
    }

    /**
     * Opens a form, or a list for a ListShowParameter, as a child of the given view; a top-level
     * form (parent null) gets a root view as its parent. A BaseShowParameter's pk loads that record.
     */
    public static FormView open(FormShowParameter showParameter, FormView parent) {
        if (parent == null) {
            FormShowParameter rootParameter = new FormShowParameter();
            rootParameter.setFormId("root");
            parent = new FormView(rootParameter, null);
        }
        FormView view = new FormView(showParameter, parent);
        boolean isList = showParameter instanceof ListShowParameter;
        for (Object plugin : view.entityType.createPlugins(isList ? "listPlugins" : "plugins")) {
            if (plugin instanceof AbstractFormPlugin) {
                ((AbstractFormPlugin) plugin).setView(view);
                view.plugins.add((AbstractFormPlugin) plugin);
            }
        }
        EventObject event = new EventObject(view);
        view.each(AbstractFormPlugin::initialize);
        view.each(plugin -> plugin.registerListener(event));
        view.each(plugin -> plugin.preOpenForm(new PreOpenFormEventArgs(view)));
        Object pk = showParameter instanceof BaseShowParameter ? ((BaseShowParameter) showParameter).getPkId() : null;
        view.model.loadData(DataStore.load(view.entityId, pk));
        if (pk != null) {
            view.each(plugin -> {
                if (plugin instanceof IBillPlugin) {
                    ((IBillPlugin) plugin).afterLoadData(event);
                }
            });
        }
        if (isList) {
            BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(view);
            view.each(plugin -> {
                if (plugin instanceof AbstractListPlugin) {
                    ((AbstractListPlugin) plugin).beforeCreateListDataProvider(args);
                }
            });
            view.listDataProvider = args.getListDataProvider() != null ? args.getListDataProvider() : new ListDataProvider();
            view.listDataProvider.setQuery(view.entityId,
                ((ListShowParameter) showParameter).getListFilterParameter().getQFilters());
        }
        view.each(plugin -> plugin.beforeBindData(event));
        view.each(plugin -> plugin.afterBindData(event));
        return view;
    }

    /**
     * Opens a form on the stored record of the pk (a new one when null), in the given status.
     */
    public static FormView open(String formId, Object pk, OperationStatus status, FormView parent) {
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId(formId);
        showParameter.setPkId(pk);
        showParameter.setStatus(status);
        return open(showParameter, parent);
    }

    private void each(Consumer<AbstractFormPlugin> action) {
        new ArrayList<>(plugins).forEach(action);
    }

    public List<Object> getListeners(String key) {
        return listeners.computeIfAbsent(key, k -> new ArrayList<>());
    }

    private void focusRow(String key, int rowIndex) {
        String entry = entityType.getEntryOf(key);
        if (entry != null && rowIndex >= 0) {
            model.setEntryCurrentRowIndex(entry, rowIndex);
        }
    }

    // ---- host actions: what a person does on the form ----

    public void edit(String key, Object value) {
        model.setValue(key, value);
    }

    public void edit(String key, Object value, int rowIndex) {
        model.setValue(key, value, rowIndex);
    }

    /**
     * Clicks a control (on the given entry row, for a control of an entry); false when a
     * beforeClick cancelled it.
     */
    public boolean click(String key, int rowIndex) {
        focusRow(key, rowIndex);
        Control control = getControl(key);
        BeforeClickEvent beforeClick = new BeforeClickEvent(control);
        List<Object> clickListeners = new ArrayList<>(getListeners("click:" + key));
        clickListeners.forEach(listener -> ((AbstractFormPlugin) listener).beforeClick(beforeClick));
        if (beforeClick.isCancel()) {
            return false;
        }
        clickListeners.forEach(listener -> ((AbstractFormPlugin) listener).click(new EventObject(control)));
        return true;
    }

    /**
     * Runs an operation: unless a plug-in cancels it, "save" stores the record (or the salary
     * parameter named by the variable "id") and a new-entry operation adds a row. False when cancelled.
     */
    public boolean operate(String operateKey) {
        FormOperate operate = new FormOperate(operateKey);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        each(plugin -> plugin.beforeDoOperation(before));
        if (before.isCancel()) {
            return false;
        }
        String newEntry = entityType.getNewEntryOf(operateKey);
        if (newEntry != null) {
            model.createNewEntryRow(newEntry);
        }
        if ("save".equals(operateKey)) {
            save(operate.getOption().getVariableValue("id"));
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, new OperationResult(true));
        each(plugin -> plugin.afterDoOperation(after));
        return true;
    }

    private void save(String salaryParamId) {
        if (salaryParamId == null) {
            DynamicObject saved = DataStore.save(model.getDataEntity().copy());
            model.getDataEntity().set("id", saved.getPkValue());
        } else {
            Map<String, Object> values = new HashMap<>();
            entityType.getProperties().values().forEach(property -> values.put(property.getName(),
                model.getValue(property.getName())));
            SWCSalaryParameterServiceHelper.saveSalaryParam(Long.valueOf(salaryParamId), values);
        }
        model.setDataChanged(false);
    }

    /**
     * Opens the F7 list of a basedata field; null when a plug-in cancelled it.
     */
    public FormView f7(String key, int rowIndex) {
        focusRow(key, rowIndex);
        BasedataProp property = (BasedataProp) entityType.findProperty(key);
        ListShowParameter listParameter = new ListShowParameter();
        listParameter.setFormId("bos_listf7");
        listParameter.setBillFormId(property.getBaseEntityId());
        listParameter.setLookUp(true);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(getControl(key), property, listParameter);
        getListeners("f7:" + key).forEach(listener -> ((BeforeF7SelectListener) listener).beforeF7Select(event));
        if (event.isCancel()) {
            return null;
        }
        showForm(listParameter);
        return children.get(children.size() - 1);
    }

    /**
     * Deletes rows of an entry; false when a plug-in cancelled it.
     */
    public boolean deleteRows(String entryKey, int... rowIndexes) {
        BeforeDeleteRowEventArgs event = new BeforeDeleteRowEventArgs(
            new FieldProp(entryKey, entryKey, DynamicObjectCollection.class, false, null), rowIndexes);
        each(plugin -> plugin.beforeDeleteRow(event));
        if (event.isCancel()) {
            return false;
        }
        int[] sorted = rowIndexes.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            model.getEntryEntity(entryKey).remove(sorted[i]);
        }
        model.setDataChanged(true);
        return true;
    }

    /**
     * Loads a page of the list through its data provider.
     */
    public DynamicObjectCollection page(int start, int limit) {
        return listDataProvider.getData(start, limit);
    }

    public void select(Object... pks) {
        ListSelectedRowCollection selection = ((ListShowParameter) showParameter).getListSelectedRowCollection();
        selection.clear();
        Arrays.stream(pks).forEach(pk -> selection.add(new ListSelectedRow(pk)));
    }

    /**
     * OK on a list: btnok is clicked and, unless that is cancelled, the list closes returning the
     * selection.
     */
    public boolean ok() {
        if (!click("btnok", -1)) {
            return false;
        }
        ListSelectedRowCollection selection = new ListSelectedRowCollection();
        selection.addAll(((ListShowParameter) showParameter).getListSelectedRowCollection());
        close(selection);
        return true;
    }

    public void hyperLinkClick(String fieldName, Object pk) {
        focusRowPkId = pk;
        HyperLinkClickArgs args = new HyperLinkClickArgs(new HyperLinkClickEvent(this, fieldName));
        each(plugin -> {
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).billListHyperLinkClick(args);
            }
        });
    }

    /**
     * Closes this form; the plug-in of its close callback gets the return data.
     */
    public void close(Object returnData) {
        CloseCallBack callBack = showParameter.getCloseCallBack();
        if (callBack != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
        }
    }

    public void answerConfirm(MessageBoxResult result) {
        ConfirmCallBackListener listener = confirmListener;
        confirmListener = null;
        confirmMessage = null;
        listener.getPlugin().confirmCallBack(new MessageBoxClosedEvent(this, listener.getCallBackId(), result));
    }

    // ---- what the view shows ----

    public boolean isEnabled(String key) {
        return enabled.getOrDefault(key, true);
    }

    public boolean isEnabled(String key, int rowIndex) {
        return enabled.getOrDefault(key + "#" + rowIndex, true);
    }

    public boolean isVisible(String key) {
        return visible.getOrDefault(key, true);
    }

    public Map<String, String> getTexts() {
        return texts;
    }

    public List<String> getNotifications() {
        return notifications;
    }

    public List<FormView> getChildren() {
        return children;
    }

    public String getConfirmMessage() {
        return confirmMessage;
    }

    public OperationStatus getStatus() {
        return status;
    }

    // ---- IFormView / IListView ----

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public FormView getParentView() {
        return parentView;
    }

    @Override
    public String getEntityId() {
        return entityId;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        // Every key gives a new control here, a BasedataEdit for a basedata field and a Label for
        // any other key, whatever the design declares; the platform's view returns the control of
        // the type the design gives it.
        return (T) (entityType.findProperty(key) instanceof BasedataProp ? new BasedataEdit(key, this) : new Label(key, this));
    }

    @Override
    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    @Override
    public void setEnable(Boolean value, String... keys) {
        Arrays.stream(keys).forEach(key -> enabled.put(key, value));
    }

    @Override
    public void setEnable(Boolean value, int rowIndex, String... keys) {
        Arrays.stream(keys).forEach(key -> enabled.put(key + "#" + rowIndex, value));
    }

    @Override
    public void setVisible(Boolean value, String... keys) {
        Arrays.stream(keys).forEach(key -> visible.put(key, value));
    }

    /**
     * The stand-in view always shows the model as it is, so there is nothing to refresh.
     */
    @Override
    public void updateView() {
    }

    /**
     * The key is ignored and nothing is refreshed here; on the platform this sends that one
     * control's current value to the client.
     */
    @Override
    public void updateView(String key) {
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        children.add(open(parameter, this));
    }

    @Override
    public void showErrorNotification(String message) {
        notifications.add("error: " + message);
    }

    @Override
    public void showTipNotification(String message) {
        notifications.add("tip: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        notifications.add("success: " + message);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
                            ConfirmCallBackListener listener, Map<Integer, String> buttonNames) {
        // Only the message and the listener are kept: detail, options, type and button names are
        // ignored here, where the platform shows them in a message box, and the answer arrives
        // only when answerConfirm is called.
        confirmMessage = message;
        confirmListener = listener;
    }

    @Override
    public Object getFocusRowPkId() {
        // Only hyperLinkClick sets this here; on the platform it is the row that has focus in the
        // list.
        return focusRowPkId;
    }

    @Override
    public String getBillFormId() {
        return entityId;
    }
}
