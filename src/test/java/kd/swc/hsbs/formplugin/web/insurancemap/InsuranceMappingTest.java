/*
 * Checks the insurance mapping scheme form, whose entry rows map a salary item to an insurance
 * item. seedItems builds one mappable salary item type, salary items that each change one field
 * from the defaults, and insurance items of which only II1 matches a Chinese scheme with amount
 * storage. openScheme saves a scheme for org and china with one row and opens it for edit. The
 * tests cover what the pickers offer, how a chosen insurance item fills its row, the org
 * permission check on save, and the clearing of rows when the country changes.
 */
package kd.swc.hsbs.formplugin.web.insurancemap;

import static java.util.Arrays.asList;
import static kd.bos.orm.DataStore.build;
import static kd.bos.orm.DataStore.seed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormView;
import kd.bos.orm.DataStore;
import kd.swc.hsbs.HostTestCase;

public class InsuranceMappingTest extends HostTestCase {

    /**
     * The country of every scheme that openScheme opens, and of the insurance items such a scheme
     * may pick.
     */
    private DynamicObject china;

    /**
     * The org of every scheme and the default createorg of salary items. The save test grants its
     * permission on this org.
     */
    private DynamicObject org;

    /**
     * The amount storage type, used as the default salary item data type and by II1.
     */
    private DynamicObject amount;

    /**
     * The salary item already in each scheme's first row, which the pickers do not offer again.
     */
    private DynamicObject basePay;

    /**
     * The one insurance item a Chinese scheme with amount items is offered. II2 has text storage
     * and II3 the USA.
     */
    private DynamicObject pensionBase;

    @Before
    public void seedItems() {
        china = seed("bd_country", "name", "中国");
        DynamicObject usa = seed("bd_country", "name", "美国");
        org = seed("bos_org", "name", "华南");
        amount = seed("hsbs_datatype", "storagetype", "amount");
        DynamicObject text = seed("hsbs_datatype", "storagetype", "text");
        DynamicObject cny = seed("bd_currency", "id", 1L);
        DynamicObject usd = seed("bd_currency", "id", 2L);
        // Of the ten salary items, the picker test expects only 全球项目 and 中国项目. basePay is already
        // in the scheme, and each later item changes one field from the defaults: another area
        // country, type, enable, status, data type, currency or create org.
        basePay = salaryItem("在方案中", "areatype", "1", "outputcurrency", cny);
        salaryItem("全球项目", "areatype", "1", "outputcurrency", cny);
        salaryItem("中国项目", "areatype", "2", "country", china);
        salaryItem("美国项目", "areatype", "2", "country", usa);
        salaryItem("其他类型", "salaryitemtype", seed("hsbs_salaryitemtype"));
        salaryItem("停用", "enable", "0");
        salaryItem("暂存", "status", "A");
        salaryItem("文本", "datatype", text);
        salaryItem("美元", "outputcurrency", usd);
        salaryItem("他组织", "createorg", seed("bos_org"));
        DynamicObject group = seed("sitbs_insuranceitemgroup", "name", "养老");
        pensionBase = seed("sitbs_insuranceitem", "number", "II1", "name", "养老基数", "group", group,
            "country", china, "enable", "1", "status", "C", "datatype", amount);
        seed("sitbs_insuranceitem", "number", "II2", "name", "文本基数", "country", china, "enable", "1", "status", "C", "datatype", text);
        seed("sitbs_insuranceitem", "number", "II3", "name", "美国基数", "country", usa, "enable", "1", "status", "C", "datatype", amount);
    }

    /**
     * A salary item that the scheme may map, but for the given names and values.
     */
    private DynamicObject salaryItem(String name, Object... namesAndValues) {
        // These defaults make an item mappable.
        DynamicObject item = build("hsbs_salaryitem", "name", name, "salaryitemtype", seed("hsbs_salaryitemtype", "id", 1393357138549742592L),
            "areatype", "1", "enable", "1", "status", "C", "datatype", amount, "createorg", org);
        // Arguments are read as name, value pairs, and later pairs override the defaults above. An
        // odd count reads past the end of the array and throws.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            item.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return DataStore.save(item);
    }

    private FormView openScheme(Object... rowValues) {
        // The single row is built from rowValues as name, value pairs, under org and china.
        DynamicObject scheme = seed("hsbs_insurproscheme", "org", org, "country", china,
            "entityentity", asList(build("entityentity", rowValues)));
        // The scheme is opened by pk in edit status, with no parent view.
        return FormView.open("hsbs_insurproscheme", scheme.getPkValue(), OperationStatus.EDIT, null);
    }

    private static List<String> names(DynamicObjectCollection rows) {
        List<String> names = new ArrayList<>();
        rows.forEach(row -> names.add(row.getString("name")));
        return names;
    }

    @Test
    public void openingASavedSchemeShowsEachRowsInsuranceItemFromTheService() {
        // The row stores only the insurance item pk. Group, number and name are filled on opening
        // without marking the model dirty.
        FormView view = openScheme("salaryitem", basePay, "insuranceitem", pensionBase.getPkValue());
        DynamicObject row = view.getModel().getEntryEntity("entityentity").get(0);
        assertEquals(asList("养老", "II1", "养老基数"),
            asList(row.getString("groupname"), row.getString("insuranceitemnumber"), row.getString("insuranceitemname")));
        assertFalse(view.getModel().getDataChanged());

        // pk 404 was never seeded, so the row keeps its stored name.
        FormView unknown = openScheme("insuranceitem", 404L, "insuranceitemname", "旧名称");
        assertEquals("旧名称", unknown.getModel().getValue("insuranceitemname", 0));
    }

    @Test
    public void addListAndTheSalaryItemPickerOfferOnlyMappableItemsAndAddOneRowEach() {
        FormView view = openScheme("salaryitem", basePay);
        // The operation returns false and instead opens a modal multi-select list of salary items,
        // 960 by 580 pixels.
        assertFalse(view.operate("donothing_add"));
        FormView list = view.getChildren().get(0);
        ListShowParameter parameter = (ListShowParameter) list.getFormShowParameter();
        assertEquals(asList("bos_listf7", "hsbs_salaryitem", ShowType.Modal, "960px", "580px", true),
            asList(parameter.getFormId(), parameter.getBillFormId(), parameter.getOpenStyle().getShowType(),
                parameter.getOpenStyle().getInlineStyleCss().getWidth(), parameter.getOpenStyle().getInlineStyleCss().getHeight(),
                parameter.isMultiSelect()));
        DynamicObjectCollection offered = list.page(0, 20);
        assertEquals(asList("全球项目", "中国项目"), names(offered));
        // The F7 picker on row 0 offers exactly the same items as the add list.
        assertEquals(names(offered), names(view.f7("salaryitem", 0).page(0, 20)));

        // Two selections add two rows after the existing one, in selection order.
        list.select(offered.get(0).getPkValue(), offered.get(1).getPkValue());
        assertTrue(list.ok());
        DynamicObjectCollection rows = view.getModel().getEntryEntity("entityentity");
        assertEquals(asList("在方案中", "全球项目", "中国项目"), asList(rows.get(0).getString("salaryitem.name"),
            rows.get(1).getString("salaryitem.name"), rows.get(2).getString("salaryitem.name")));
    }

    @Test
    public void insuranceItemNameOpensTheItemsOfTheSchemeCountryAndStorageTypeAndFillsTheRow() {
        FormView view = openScheme("salaryitem", basePay);
        // The added row has no salary item, so clicking its name opens nothing.
        view.getModel().getEntryEntity("entityentity").add(build("entityentity"));
        view.click("insuranceitemname", 1);
        assertTrue(view.getChildren().isEmpty());

        view.click("insuranceitemname", 0);
        FormView list = view.getChildren().get(0);
        // The picker is a single-select tree list filtered by the scheme's country and the row's
        // storage type, so of II1, II2 and II3 only II1 is listed.
        assertEquals("bos_templatetreelistf7", list.getFormShowParameter().getFormId());
        assertFalse(((ListShowParameter) list.getFormShowParameter()).isMultiSelect());
        assertEquals(asList("养老基数"), names(list.page(0, 10)));
        list.select(pensionBase.getPkValue());
        list.ok();
        DynamicObject row = view.getModel().getEntryEntity("entityentity").get(0);
        assertEquals(asList(pensionBase.getPkValue(), "养老", "II1", "养老基数"), asList(row.get("insuranceitem"),
            row.getString("groupname"), row.getString("insuranceitemnumber"), row.getString("insuranceitemname")));
    }

    @Test
    public void saveNeedsTheSchemeOrgAmongThePermittedOrgsUnlessSuperUserOrAllOrgs() {
        FormView view = openScheme("salaryitem", basePay);
        // With no permission row, save fails with an error naming the scheme org.
        assertFalse(view.operate("save"));
        assertEquals(asList("error: 暂无算发薪管理组织“华南”权限，操作失败。"), view.getNotifications());
        // A grant for another org still fails. Setting it to the scheme org passes, and a null org
        // also passes, as a grant for all orgs.
        DynamicObject grant = seed("perm_userperm", "user", 1L, "entity", "hsbs_insurproscheme",
            "permitem", "47150e89000000ac", "org", seed("bos_org"));
        assertFalse(view.operate("save"));
        grant.set("org", org);
        assertTrue(view.operate("save"));
        grant.set("org", null);
        assertTrue(view.operate("save"));
        // Once the grant belongs to user 2, save passes only because user 1 is seeded as a super
        // user.
        grant.set("user", 2L);
        seed("bos_user", "id", 1L, "issuperuser", true);
        assertTrue(view.operate("save"));
        assertFalse(view.operate("donothing"));
    }

    @Test
    public void changingTheCountryRemovesAllRowsAndAChangeOpeningKeepsThemMarked() {
        FormView view = openScheme("salaryitem", basePay);
        // Any new country removes every row, and a normal page leaves isClearRow unset.
        view.edit("country", seed("bd_country"));
        assertTrue(view.getModel().getEntryEntity("entityentity").isEmpty());
        assertNull(view.getPageCache().get("isClearRow"));

        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId("hsbs_insurproscheme");
        // A page opened with isChange true stores "false" under isClearRow.
        parameter.setCustomParam("isChange", true);
        assertEquals("false", FormView.open(parameter, null).getPageCache().get("isClearRow"));
    }

    @Test
    public void standardItemPickerLimitsGradesTimesRanksTimesItems() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("hsbs_salaryitem");
        // With 10 grades and 20 ranks, 10×20×500 = 100000 passes, while 10×20×501 = 100200 fails
        // with the tip.
        parameter.setCustomParam("salarystditem", "true");
        parameter.setCustomParam("salarygradecount", "10");
        parameter.setCustomParam("salaryrankcount", "20");
        FormView list = FormView.open(parameter, null);
        // Only the count is checked, so the array can hold 501 nulls.
        Object[] items = new Object[501];
        list.select(items);
        assertFalse(list.ok());
        assertEquals(asList("tip: 当前数据量过大，为保证使用体验，定调薪项目最多可选择500个。"), list.getNotifications());
        list.select(new Object[500]);
        assertTrue(list.ok());

        // With salarystditem "false" the count is not limited, so 501 selections pass.
        parameter.setCustomParam("salarystditem", "false");
        list.select(items);
        assertTrue(list.ok());
    }
}
