/*
 * Drives the trigger point and payroll activity forms through FormView, on a store HostTestCase
 * clears before each test. Tests seed records with seed and build, open a form in edit or view
 * status, and act through edit, operate, f7, deleteRows or a child view's close. They then assert
 * enabled and visible states, model values, entry rows, child forms and the notifications the view
 * collected. triggerPoint and openPoint set up the common case: a point on the hsbs_app app and
 * the hsbs_salaryitem entity object.
 */
package kd.swc.hsbs.formplugin.web.basedata.cloudcolla;

import static java.util.Arrays.asList;
import static kd.bos.mvc.FormView.open;
import static kd.bos.orm.DataStore.build;
import static kd.bos.orm.DataStore.seed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Stream;

import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormView;
import kd.swc.hsbs.HostTestCase;
import kd.swc.hsbs.business.cloudcolla.HSBSCloudCollaHelper;

public class CloudCollaTest extends HostTestCase {

    /**
     * Columns of the execution parameter entry that a preset row locks and a custom row leaves
     * enabled.
     */
    private static final String[] PARAM_COLUMNS = {"pfieldkey", "pfieldname", "pfieldtype", "pissetrule", "pismustinput"};

    /**
     * Set by each triggerPoint call to the app and entity object it seeds; each test calls
     * triggerPoint at most once.
     */
    private DynamicObject app;

    private DynamicObject salaryItemObject;

    /**
     * A trigger point of app hsbs_app on the salary item entity object, holding the given rows.
     */
    private DynamicObject triggerPoint(Object... namesAndValues) {
        app = seed("bos_devportal_bizapp", "id", "hsbs_app", "name", "薪酬", "bizcloud", "/U+QDTL900//");
        salaryItemObject = seed("bos_entityobject", "id", "eo_item", "number", "hsbs_salaryitem", "bizappid", "hsbs_app");
        // The app and entity object pairs come first and the caller's name/value pairs follow,
        // flattened into one alternating array for seed.
        Object[] reference = {"bizapp", app, "entityobject", salaryItemObject};
        return seed("hsbs_triggercolla", Stream.concat(Arrays.stream(reference), Arrays.stream(namesAndValues)).toArray());
    }

    private FormView openPoint(DynamicObject point) {
        return open("hsbs_triggercolla", point.getPkValue(), OperationStatus.EDIT, null);
    }

    /**
     * fs_baseinfo of a preset activity is locked in edit but enabled in view. The trigger point
     * cell is locked in both, but only on the row pointing at a preset point. A custom activity
     * leaves both enabled even for a preset point, so the cell lock needs a preset activity too.
     */
    @Test
    public void presetActivityLocksItsGroupInEditAndThePresetTriggerPointCellsInAnyStatus() {
        DynamicObject presetPoint = seed("hsbs_triggercolla", "issyspreset", true);
        DynamicObject activity = seed("hsbs_payrollact", "issyspreset", true, "entryentity", asList(
            build("entryentity", "triggercolla", presetPoint), build("entryentity", "triggercolla", seed("hsbs_triggercolla"))));
        FormView edit = open("hsbs_payrollact", activity.getPkValue(), OperationStatus.EDIT, null);
        assertFalse(edit.isEnabled("fs_baseinfo"));
        assertFalse(edit.isEnabled("triggercolla", 0));
        assertTrue(edit.isEnabled("triggercolla", 1));
        FormView view = open("hsbs_payrollact", activity.getPkValue(), OperationStatus.VIEW, null);
        assertTrue(view.isEnabled("fs_baseinfo"));
        assertFalse(view.isEnabled("triggercolla", 0));

        DynamicObject custom = seed("hsbs_payrollact", "entryentity", asList(build("entryentity", "triggercolla", presetPoint)));
        FormView customView = open("hsbs_payrollact", custom.getPkValue(), OperationStatus.EDIT, null);
        assertTrue(customView.isEnabled("fs_baseinfo"));
        assertTrue(customView.isEnabled("triggercolla", 0));
    }

    /**
     * Deleting rows 0 and 1 of a preset activity fails as a whole because row 1 is preset: one
     * error notification, and still two rows. Row 0 alone is deleted, and a custom activity may
     * delete even a preset row.
     */
    @Test
    public void onePresetRowCancelsTheWholeDeleteOfAPresetActivity() {
        DynamicObject activity = seed("hsbs_payrollact", "issyspreset", true, "entryentity", asList(
            build("entryentity", "isentrypreset", false), build("entryentity", "isentrypreset", true)));
        FormView view = open("hsbs_payrollact", activity.getPkValue(), OperationStatus.EDIT, null);
        assertFalse(view.deleteRows("entryentity", 0, 1));
        assertEquals(asList("error: 删除失败：系统预置的协作操作不可删除。"), view.getNotifications());
        assertEquals(2, view.getModel().getEntryEntity("entryentity").size());
        assertTrue(view.deleteRows("entryentity", 0));
        assertEquals(1, view.getModel().getEntryEntity("entryentity").size());

        DynamicObject custom = seed("hsbs_payrollact", "entryentity", asList(build("entryentity", "isentrypreset", true)));
        assertTrue(open("hsbs_payrollact", custom.getPkValue(), OperationStatus.EDIT, null).deleteRows("entryentity", 0));
    }

    /**
     * Row 0 is preset, so each of the five columns is locked there and enabled on row 1, on top of
     * the locked base info group.
     */
    @Test
    public void presetTriggerPointLocksItsGroupAndThePresetParameterColumns() {
        DynamicObject point = triggerPoint("issyspreset", true, "exeparamentryentity", asList(
            build("exeparamentryentity", "pisentrysyspreset", true), build("exeparamentryentity", "pisentrysyspreset", false)));
        FormView view = openPoint(point);
        assertFalse(view.isEnabled("fs_baseinfo"));
        for (String column : PARAM_COLUMNS) {
            assertFalse(view.isEnabled(column, 0));
            assertTrue(view.isEnabled(column, 1));
        }
    }

    /**
     * Each refused delete adds one notification, two in all, and the second is the error. Deleting
     * the custom parameter row 1 alone succeeds and leaves the preset row.
     */
    @Test
    public void presetRowsOfATriggerPointAreNotDeleted() {
        DynamicObject point = triggerPoint("issyspreset", true,
            "exeparamentryentity", asList(build("exeparamentryentity", "pisentrysyspreset", true)),
            "paramentryentity", asList(build("paramentryentity", "fieldkey", "name", "isentrysyspreset", true),
                build("paramentryentity", "fieldkey", "number")));
        FormView view = openPoint(point);
        assertFalse(view.deleteRows("exeparamentryentity", 0));
        assertFalse(view.deleteRows("paramentryentity", 0, 1));
        assertEquals(2, view.getNotifications().size());
        assertTrue(view.getNotifications().get(1).startsWith("error: 删除失败"));
        assertTrue(view.deleteRows("paramentryentity", 1));
        assertEquals(1, view.getModel().getEntryEntity("paramentryentity").size());
    }

    /**
     * The CRM app is seeded after the form opens, yet the F7 still lists only hsbs_app, so the
     * cloud filter applies when the F7 opens. The F7 also gets the default cloud list as
     * bizcloudids and that cloud as focusCloudId.
     */
    @Test
    public void appPickerListsOnlyAppsOfTheDefaultClouds() {
        FormView view = openPoint(triggerPoint());
        seed("bos_devportal_bizapp", "id", "crm_app", "bizcloud", "/CRM//");
        FormView apps = view.f7("bizapp", -1);
        DynamicObjectCollection listed = apps.page(0, 10);
        assertEquals(1, listed.size());
        assertEquals("hsbs_app", listed.get(0).getPkValue());
        assertEquals(HSBSCloudCollaHelper.getDefaultCloudIds(), apps.getFormShowParameter().getCustomParam("bizcloudids"));
        assertTrue(HSBSCloudCollaHelper.getDefaultCloudIds().contains("/U+QDTL900//"));
        assertEquals("/U+QDTL900//", apps.getFormShowParameter().getCustomParam("focusCloudId"));
    }

    /**
     * The entity object F7 gets the chosen app as a JSON array string in bizappids and lists only
     * that app's object of the two seeded. With the app cleared it opens nothing, returns null and
     * shows a tip.
     */
    @Test
    public void entityObjectPickerNeedsAnAppAndListsOnlyItsObjects() {
        FormView view = openPoint(triggerPoint());
        seed("bos_entityobject", "id", "eo_other", "number", "crm_customer", "bizappid", "crm_app");
        FormView objects = view.f7("entityobject", -1);
        assertEquals(1, objects.page(0, 10).size());
        assertEquals("[\"hsbs_app\"]", objects.getFormShowParameter().getCustomParam("bizappids"));

        view.edit("bizapp", null);
        assertNull(view.f7("entityobject", -1));
        assertEquals(asList("tip: 请先选择“协作应用”。"), view.getNotifications());
    }

    /**
     * A new entity object empties the parameter rows and keeps the plug-in row. A new app then
     * clears the object and both entries, including the row added after the first change.
     */
    @Test
    public void changingTheAppClearsTheObjectAndBothEntriesAndChangingTheObjectOnlyTheParameters() {
        DynamicObject point = triggerPoint("paramentryentity", asList(build("paramentryentity", "fieldkey", "number")),
            "pluginentryentity", asList(build("pluginentryentity")));
        FormView view = openPoint(point);
        IDataModel model = view.getModel();
        view.edit("entityobject", seed("bos_entityobject", "id", "eo_2", "number", "hsbs_fetchitem"));
        assertTrue(model.getEntryEntity("paramentryentity").isEmpty());
        assertEquals(1, model.getEntryEntity("pluginentryentity").size());

        model.getEntryEntity("paramentryentity").add(build("paramentryentity", "fieldkey", "name"));
        view.edit("bizapp", seed("bos_devportal_bizapp", "id", "app_2"));
        assertNull(model.getValue("entityobject"));
        assertTrue(model.getEntryEntity("paramentryentity").isEmpty());
        assertTrue(model.getEntryEntity("pluginentryentity").isEmpty());
    }

    /**
     * Opening fills fieldname 编码 for the number row from the metadata without marking the model
     * changed. The picker opens in view status, given the entity number and the keys already
     * chosen. Closing with four keys adds four rows to the one already there, five in all, though
     * only outputcurrency and dataround match fields; nosuch and other are named together in one
     * error. An empty close adds nothing. With no entity object, the operation only shows a tip,
     * so one child remains.
     */
    @Test
    public void newParameterOpensTheFieldPickerAndFillsTheChosenFieldsFromTheEntityMetadata() {
        FormView view = openPoint(triggerPoint("paramentryentity", asList(build("paramentryentity", "fieldkey", "number"))));
        IDataModel model = view.getModel();
        assertFalse(model.getDataChanged());
        assertEquals("编码", model.getValue("fieldname", 0));

        assertFalse(view.operate("donothing_newparam"));
        FormView picker = view.getChildren().get(0);
        assertEquals("hsbs_entobjfieldsmodal", picker.getFormShowParameter().getFormId());
        assertEquals(OperationStatus.VIEW, picker.getStatus());
        assertEquals("hsbs_salaryitem", picker.getFormShowParameter().getCustomParam("entiytObject"));
        assertEquals(asList("number"), picker.getFormShowParameter().getCustomParam("selectedKeys"));

        picker.close(asList("outputcurrency", "dataround", "nosuch", "other"));
        DynamicObjectCollection rows = model.getEntryEntity("paramentryentity");
        assertEquals(5, rows.size());
        assertEquals("输出结果币种", rows.get(1).getString("fieldname"));
        assertEquals(DynamicObject.class.getName(), rows.get(1).getString("fieldtype"));
        assertEquals("0", rows.get(1).getString("ismustinput"));
        assertEquals("bd_currency", rows.get(1).getString("fieldref"));
        assertEquals("1", rows.get(2).getString("ismustinput"));
        assertNull(rows.get(2).getString("fieldref"));
        assertEquals(asList("error: 无法对应的字段为：“nosuch,other”"), view.getNotifications());

        view.getNotifications().clear();
        picker.close(Collections.emptyList());
        assertEquals(5, rows.size());
        model.setValue("entityobject", null);
        assertFalse(view.operate("donothing_newparam"));
        assertEquals(asList("tip: 请先选择“实体对象”。"), view.getNotifications());
        assertEquals(1, view.getChildren().size());
    }

    /**
     * Choosing an operation type copies its operation class into operationcls; clearing the type
     * clears the class.
     */
    @Test
    public void operationTypeSetsItsOperationClassAndClearingItClearsTheClass() {
        FormView view = openPoint(triggerPoint());
        DynamicObject operationCls = seed("hsbs_operationcls", "name", "计算");
        view.edit("operationtype", seed("hsbs_operationtype", "operationcls", operationCls));
        assertEquals(operationCls.getPkValue(), ((DynamicObject) view.getModel().getValue("operationcls")).getPkValue());
        view.edit("operationtype", null);
        assertNull(view.getModel().getValue("operationcls"));
    }

    /**
     * A new plug-in row takes the app itself, or its master when the app has a masterid. Clearing
     * the app also clears the entity object, so newpluginentry asks for the app and newexeparam
     * for the object, and neither adds a row.
     */
    @Test
    public void newPluginRowTakesTheAppsMasterOrTheAppAndNeedsAnApp() {
        FormView view = openPoint(triggerPoint());
        assertTrue(view.operate("newpluginentry"));
        assertEquals("hsbs_app", ((DynamicObject) view.getModel().getValue("pluginapp", 0)).getPkValue());

        DynamicObject master = seed("bos_devportal_bizapp", "id", "master_app");
        view.edit("bizapp", seed("bos_devportal_bizapp", "id", "ext_app", "masterid", "master_app"));
        assertTrue(view.operate("newpluginentry"));
        assertEquals(master.getPkValue(), ((DynamicObject) view.getModel().getValue("pluginapp", 0)).getPkValue());

        view.edit("bizapp", null);
        assertFalse(view.operate("newpluginentry"));
        assertFalse(view.operate("newexeparam"));
        assertEquals(asList("tip: 请先选择“协作应用”。", "tip: 请先选择“实体对象”。"), view.getNotifications());
        assertTrue(view.getModel().getEntryEntity("pluginentryentity").isEmpty());
        assertTrue(view.getModel().getEntryEntity("exeparamentryentity").isEmpty());
    }

    /**
     * The parent form id serves as the assert message. bar_modify is expected hidden under
     * hsbs_payrollact and hsbs_payrollactgtpl, and visible under hsbs_other.
     */
    @Test
    public void modifyButtonIsHiddenOnlyUnderAPayrollActivityOrItsTemplate() {
        DynamicObject point = triggerPoint();
        for (String parent : asList("hsbs_payrollact", "hsbs_payrollactgtpl", "hsbs_other")) {
            FormView parentView = open(parent, null, OperationStatus.EDIT, null);
            FormView view = open("hsbs_triggercolla", point.getPkValue(), OperationStatus.VIEW, parentView);
            assertEquals(parent, "hsbs_other".equals(parent), view.isVisible("bar_modify"));
        }
    }
}
