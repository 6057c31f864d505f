/*
 * Checks the fetch item list. Each row's fetch config columns come from the relation row that
 * links the item to a configuration of type "0", "1" or "2", and a click on the fetchconfig column
 * opens that configuration's own form. Each test seeds its items through item and opens a fresh
 * list with openList. Whether the opened form is in view or edit status depends on a permission
 * row seeded for the form that matches the configuration's type.
 */
package kd.swc.hsbs.formplugin.web.basedata.fetchconfig;

import static java.util.Arrays.asList;
import static kd.bos.orm.DataStore.seed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormView;
import kd.swc.hsbs.HostTestCase;

public class FetchItemListTest extends HostTestCase {

    /**
     * The list has no parent view. With lookUp true it becomes a selection list, and the last test
     * expects its links to open nothing.
     */
    private static FormView openList(boolean lookUp) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId("hsbs_fetchitem");
        parameter.setLookUp(lookUp);
        return FormView.open(parameter, null);
    }

    /**
     * The item's own fetchconfig column holds "loaded", and the list shows the linked
     * configuration's name in its place. configKey names the relation column for the type:
     * "fetchconfig" for "0", "resultfetchconfig" for "1" and "custfetchconfig" for "2".
     */
    private static DynamicObject item(String configType, String configKey, DynamicObject config) {
        DynamicObject item = seed("hsbs_fetchitem", "fetchconfig", "loaded");
        seed("hsbs_fetchitemrelation", "fetchitem", item, "configtype", configType, configKey, config);
        return item;
    }

    /**
     * Joins the four shown columns with "|" so each row becomes one comparable string. A missing
     * value prints as "null".
     */
    private static String columns(DynamicObject row) {
        return row.getString("fetchconfig") + "|" + row.getString("dimensionality") + "|"
            + row.getString("calculationfetch") + "|" + row.getString("configtype");
    }

    @Test
    public void eachPageShowsTheLinkedConfigurationByItsType() {
        // Dimensionality "1" and "2" and calculationfetch "true" and "false" each show a fixed
        // label. C has a blank dimensionality and no calculationfetch, so both of its columns read
        // empty.
        item("0", "fetchconfig", seed("hsbs_fetchconfig", "name", "A", "dimensionality", "1", "calculationfetch", "true"));
        item("0", "fetchconfig", seed("hsbs_fetchconfig", "name", "B", "dimensionality", "2", "calculationfetch", "false"));
        item("0", "fetchconfig", seed("hsbs_fetchconfig", "name", "C", "dimensionality", " "));
        // The type "1" row R sets neither field, yet it gets the same two labels as B. The type
        // "2" row P gets the "1" label and the "false" label because it has no calculationfetch.
        item("1", "resultfetchconfig", seed("hsbs_resultfetchconfig", "name", "R"));
        item("2", "custfetchconfig", seed("hsbs_custfetchconfig", "name", "P", "dimensionality", "1"));
        // This item has no relation row, so it keeps its own "loaded" and "kept", and its two
        // label columns read "null".
        seed("hsbs_fetchitem", "fetchconfig", "loaded", "configtype", "kept");
        FormView list = openList(false);
        List<String> shown = new ArrayList<>();
        // Two pages of three cover all six items in seed order. The expected list therefore also
        // checks that the second page starts at the fourth row.
        list.page(0, 3).forEach(row -> shown.add(columns(row)));
        list.page(3, 3).forEach(row -> shown.add(columns(row)));
        assertEquals(asList("A|核算任务|是|取数配置", "B|核算对象|否|取数配置", "C|||取数配置",
            "R|核算对象|否|薪酬结果取数配置", "P|核算任务|否|插件取数配置", "loaded|null|null|kept"), shown);
    }

    @Test
    public void fetchConfigLinkOpensTheConfigurationInEditStatusOnlyWithPermission() {
        DynamicObject config = seed("hsbs_fetchconfig", "name", "A");
        DynamicObject item = item("0", "fetchconfig", config);
        FormView list = openList(false);
        // No permission row exists yet, so this first click opens the configuration for viewing
        // only.
        list.hyperLinkClick("fetchconfig", item.getPkValue());
        // After user 1 gets this permission item on hsbs_fetchconfig, the same click opens the
        // record in edit status.
        seed("perm_userperm", "user", 1L, "entity", "hsbs_fetchconfig", "permitem", "4715a0df000000ac");
        list.hyperLinkClick("fetchconfig", item.getPkValue());
        assertEquals(2, list.getChildren().size());
        BaseShowParameter viewed = (BaseShowParameter) list.getChildren().get(0).getFormShowParameter();
        assertEquals("hsbs_fetchconfig", viewed.getFormId());
        assertEquals(config.getPkValue(), viewed.getPkId());
        assertEquals(OperationStatus.VIEW, viewed.getStatus());
        assertEquals(ShowType.MainNewTabPage, viewed.getOpenStyle().getShowType());
        // The child page id joins the list's page id, "form" and the config pk, so list page "p1"
        // with pk 7 gives "p1form7".
        assertEquals(list.getPageId() + "form" + config.getPkValue(), viewed.getPageId());
        assertEquals(OperationStatus.EDIT, list.getChildren().get(1).getFormShowParameter().getStatus());
        // A plugin fetch config (type "2") is opened for edit by the permission on its own form.
        DynamicObject plugin = item("2", "custfetchconfig", seed("hsbs_custfetchconfig"));
        // This grant is on the result-config form, so the click below still opens in view status.
        seed("perm_userperm", "user", 1L, "entity", "hsbs_resultfetchconfig", "permitem", "4715a0df000000ac");
        list.hyperLinkClick("fetchconfig", plugin.getPkValue());
        seed("perm_userperm", "user", 1L, "entity", "hsbs_custfetchconfig", "permitem", "4715a0df000000ac");
        list.hyperLinkClick("fetchconfig", plugin.getPkValue());
        assertEquals(OperationStatus.VIEW, list.getChildren().get(2).getFormShowParameter().getStatus());
        assertEquals(OperationStatus.EDIT, list.getChildren().get(3).getFormShowParameter().getStatus());
    }

    @Test
    public void resultAndPluginConfigurationsOpenTheirOwnForms() {
        DynamicObject result = seed("hsbs_resultfetchconfig", "name", "R");
        DynamicObject plugin = seed("hsbs_custfetchconfig", "name", "P");
        FormView list = openList(false);
        list.hyperLinkClick("fetchconfig", item("1", "resultfetchconfig", result).getPkValue());
        list.hyperLinkClick("fetchconfig", item("2", "custfetchconfig", plugin).getPkValue());
        BaseShowParameter first = (BaseShowParameter) list.getChildren().get(0).getFormShowParameter();
        BaseShowParameter second = (BaseShowParameter) list.getChildren().get(1).getFormShowParameter();
        assertEquals(asList("hsbs_resultfetchconfig", result.getPkValue(), "hsbs_custfetchconfig", plugin.getPkValue()),
            asList(first.getFormId(), first.getPkId(), second.getFormId(), second.getPkId()));
    }

    @Test
    public void aLinkOrItemThatNoLongerExistsOpensNothing() {
        FormView list = openList(false);
        // Two cases fail the same way with the same error: an item that has no relation row, and a
        // relation whose item pk 999 was never seeded.
        list.hyperLinkClick("fetchconfig", seed("hsbs_fetchitem").getPkValue());
        seed("hsbs_fetchitemrelation", "fetchitem", 999L, "configtype", "0", "fetchconfig", seed("hsbs_fetchconfig"));
        list.hyperLinkClick("fetchconfig", 999L);
        assertEquals(asList("error: 数据已不存在。", "error: 数据已不存在。"), list.getNotifications());
        assertTrue(list.getChildren().isEmpty());
    }

    @Test
    public void aLookupListOrAnotherColumnOpensNothing() {
        DynamicObject item = item("0", "fetchconfig", seed("hsbs_fetchconfig"));
        FormView lookUp = openList(true);
        lookUp.hyperLinkClick("fetchconfig", item.getPkValue());
        FormView list = openList(false);
        // On a normal list only the fetchconfig column acts as a link, so clicking name opens
        // nothing.
        list.hyperLinkClick("name", item.getPkValue());
        assertTrue(lookUp.getChildren().isEmpty());
        assertTrue(list.getChildren().isEmpty());
    }
}
