/*
 * The start: does the host's part for each form of the project once. It seeds a few records,
 * opens the form as its metadata registers it, does one typical action and prints what the view
 * then shows.
 */

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.impt.ImportHost;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormView;
import kd.bos.orm.DataStore;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;

/**
 * Runs each scenario once from main on one shared DataStore that is never cleared between them, so
 * a later scenario can read records that an earlier one seeded.
 */
public class Example {

    /**
     * The order matters: mappingScheme takes the first hsbs_datatype record and bd_currency 1,
     * which salaryItemImport seeds. Run before it, that query is empty and get(0) fails.
     */
    public static void main(String[] args) {
        payrollActivity();
        triggerPoint();
        fetchItemList();
        salaryItemImport();
        salaryItemF7();
        salaryParameters();
        baseFetchConfigImport();
        mappingScheme();
    }

    /**
     * Prints the title after "== " and then each further argument on its own line, indented by
     * three spaces. A list such as the notifications prints through its toString on a single line.
     */
    static void print(String title, Object... lines) {
        System.out.println("== " + title);
        Arrays.stream(lines).forEach(line -> System.out.println("   " + line));
    }

    /**
     * Seeds a preset activity whose two rows point at a preset and a custom trigger point.
     * CloudCollaTest expects a delete that takes in a preset row of a preset activity to be
     * refused as a whole, so deleted is expected false with both rows left.
     */
    static void payrollActivity() {
        DynamicObject presetPoint = DataStore.seed("hsbs_triggercolla", "name", "计算完成", "issyspreset", true);
        DynamicObject customPoint = DataStore.seed("hsbs_triggercolla", "name", "审核完成", "issyspreset", false);
        DynamicObject activity = DataStore.seed("hsbs_payrollact", "name", "月度发薪", "issyspreset", true, "entryentity", Arrays.asList(
            DataStore.build("entryentity", "triggercolla", presetPoint, "isentrypreset", true),
            DataStore.build("entryentity", "triggercolla", customPoint, "isentrypreset", false)));
        // Edit status matters here. CloudCollaTest shows fs_baseinfo of a preset activity locked
        // in edit but enabled in view, while the cell of a row pointing at a preset trigger point
        // stays locked in both.
        FormView view = FormView.open("hsbs_payrollact", activity.getPkValue(), OperationStatus.EDIT, null);
        boolean deleted = view.deleteRows("entryentity", 0, 1);
        print("hsbs_payrollact: preset activity in edit status, delete rows 0 and 1",
            "fs_baseinfo enabled: " + view.isEnabled("fs_baseinfo"),
            "triggercolla enabled on row 0 / 1: " + view.isEnabled("triggercolla", 0) + " / " + view.isEnabled("triggercolla", 1),
            "deleted: " + deleted + ", rows left: " + view.getModel().getEntryEntity("entryentity").size(),
            view.getNotifications());
    }

    /**
     * Seeds two apps, of which only hsbs_app sits in the cloud HSBSCloudCollaHelper returns. It
     * also seeds a trigger point on the hsbs_salaryitem entity object that already holds a
     * parameter row for number.
     */
    static void triggerPoint() {
        DynamicObject app = DataStore.seed("bos_devportal_bizapp", "id", "hsbs_app", "name", "薪酬基础服务", "bizcloud", "/U+QDTL900//");
        DataStore.seed("bos_devportal_bizapp", "id", "crm_app", "name", "客户关系", "bizcloud", "/CRM//");
        DynamicObject entityObject = DataStore.seed("bos_entityobject", "id", "eo_salaryitem", "number", "hsbs_salaryitem",
            "name", "薪酬项目", "bizappid", "hsbs_app");
        DynamicObject point = DataStore.seed("hsbs_triggercolla", "name", "项目变更", "bizapp", app, "entityobject", entityObject,
            "paramentryentity", Arrays.asList(DataStore.build("paramentryentity", "fieldkey", "number")));
        FormView view = FormView.open("hsbs_triggercolla", point.getPkValue(), OperationStatus.EDIT, null);
        // The app F7 is filtered by the default cloud ids, so it is expected to list only the
        // first app and not the CRM one.
        FormView apps = view.f7("bizapp", -1);
        view.operate("donothing_newparam");
        // The new-parameter operation opens the field picker as a further child. The app F7 above
        // is already a child, so the picker is taken as the last child, not the first.
        FormView picker = view.getChildren().get(view.getChildren().size() - 1);
        // Closing hands back the chosen keys. outputcurrency is filled from the entity metadata
        // with its name, type, must-input flag and bd_currency reference. nosuchfield matches no
        // field and is named in an error notification, yet it still gets a row, as the count of
        // five in CloudCollaTest shows.
        picker.close(Arrays.asList("outputcurrency", "nosuchfield"));
        List<String> params = new ArrayList<>();
        // Reads the rows back from the parent model, which is where closing the picker wrote them,
        // after the seeded number row.
        for (DynamicObject row : view.getModel().getEntryEntity("paramentryentity")) {
            params.add(row.getString("fieldkey") + " " + row.getString("fieldname") + " " + row.getString("fieldtype")
                + " mustinput=" + row.getString("ismustinput") + " ref=" + row.getString("fieldref"));
        }
        print("hsbs_triggercolla: bizapp F7, then new parameter picking outputcurrency and nosuchfield",
            "bizapp F7 lists: " + names(apps.page(0, 10)),
            "picker opened: " + picker.getFormShowParameter().getFormId() + " " + picker.getFormShowParameter().getCustomParams(),
            "parameter rows: " + params,
            view.getNotifications());
    }

    /**
     * Collects the name of each row in order and returns the list's toString, for example [a, b];
     * an empty collection gives [].
     */
    static String names(DynamicObjectCollection rows) {
        List<String> names = new ArrayList<>();
        rows.forEach(row -> names.add(row.getString("name")));
        return names.toString();
    }

    /**
     * Seeds three fetch items. The first is linked through config type "0" to a fetch config, the
     * second through type "1" to a result fetch config, and the third has no link row at all.
     */
    static void fetchItemList() {
        DynamicObject config = DataStore.seed("hsbs_fetchconfig", "name", "考勤取数", "dimensionality", "1", "calculationfetch", "true");
        DynamicObject resultConfig = DataStore.seed("hsbs_resultfetchconfig", "name", "上月实发");
        DynamicObject item1 = DataStore.seed("hsbs_fetchitem", "name", "出勤天数");
        DynamicObject item2 = DataStore.seed("hsbs_fetchitem", "name", "上月实发工资");
        DataStore.seed("hsbs_fetchitem", "name", "未关联项目");
        DataStore.seed("hsbs_fetchitemrelation", "fetchitem", item1, "configtype", "0", "fetchconfig", config);
        DataStore.seed("hsbs_fetchitemrelation", "fetchitem", item2, "configtype", "1", "resultfetchconfig", resultConfig);
        // A bos_list form over the hsbs_fetchitem bill lists the fetch items; the first page of
        // ten takes in all three seeded here.
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId("hsbs_fetchitem");
        FormView list = FormView.open(parameter, null);
        List<String> lines = new ArrayList<>();
        for (DynamicObject row : list.page(0, 10)) {
            lines.add(row.getString("name") + " | " + row.getString("fetchconfig") + " | " + row.getString("dimensionality")
                + " | " + row.getString("calculationfetch") + " | " + row.getString("configtype"));
        }
        // Clicking the fetchconfig link on the first item opens a child form. It is child 0
        // because this list has opened no other child before.
        list.hyperLinkClick("fetchconfig", item1.getPkValue());
        // The cast to BaseShowParameter exposes the pk and status that the print reports, together
        // with the open style.
        BaseShowParameter opened = (BaseShowParameter) list.getChildren().get(0).getFormShowParameter();
        lines.add("fetchconfig link of " + item1.getString("name") + " opens " + opened.getFormId() + " pk "
            + opened.getPkId() + " in " + opened.getStatus() + " status, " + opened.getOpenStyle().getShowType());
        print("hsbs_fetchitem list: first page, then the fetchconfig link", lines.toArray());
    }

    /**
     * Currency 1 and the amount data type seeded here are reused later by mappingScheme.
     */
    static void salaryItemImport() {
        DataStore.seed("bd_currency", "id", 1L, "number", "CNY", "name", "人民币");
        DataStore.seed("hsbs_datatype", "number", "amount", "name", "金额", "storagetype", "amount");
        // The currency-control switch must be stored before the import runs. ImportTest shows that
        // with control off, a row that gives an output currency fails with a log line and only the
        // other row is saved.
        SWCSalaryParameterServiceHelper.saveSalaryParam("saitemcurrency", Collections.singletonMap("iscurrencycontrol", false));
        JSONObject withCurrency = JSONObject.parseObject("{\"number\":\"SI001\",\"name\":\"基本工资\",\"datatype\":{\"name\":\"金额\"},"
            + "\"outputcurrency\":{\"number\":\"CNY\"}}");
        JSONObject plain = JSONObject.parseObject("{\"number\":\"SI002\",\"name\":\"岗位工资\",\"datatype\":{\"name\":\"金额\"}}");
        List<String> log = ImportHost.importRows("hsbs_salaryitem", Arrays.asList(withCurrency, plain));
        print("hsbs_salaryitem import: currency control off, one row gives a currency",
            "log: " + log, "saved: " + names(rowsOf("hsbs_salaryitem")));
    }

    /**
     * Copies the DataStore.query result into a DynamicObjectCollection so that names can take it,
     * keeping the query's order.
     */
    static DynamicObjectCollection rowsOf(String entity) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.addAll(DataStore.query(entity));
        return rows;
    }

    /**
     * Opens the salary item F7 in lookup mode for a salary standard, passing the grade count 10
     * and the rank count 20 as strings. All 600 selected keys hold the same value, 1; returned and
     * the notifications show how OK treats that selection.
     */
    static void salaryItemF7() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId("hsbs_salaryitem");
        parameter.setLookUp(true);
        parameter.setCustomParam("salarystditem", "true");
        parameter.setCustomParam("salarygradecount", "10");
        parameter.setCustomParam("salaryrankcount", "20");
        FormView list = FormView.open(parameter, null);
        Object[] pks = new Object[600];
        Arrays.fill(pks, 1L);
        list.select(pks);
        boolean returned = list.ok();
        print("hsbs_salaryitem F7 for salary standards: 10 grades x 20 ranks, 600 items selected, OK",
            "returned: " + returned, list.getNotifications());
    }

    /**
     * Each parameter form opens as a child of the parameter tree page, with its id as a custom
     * parameter. SingleParamBasePlugin loads what is stored under that id when the form binds and
     * hands the same id to save. Seeding a value before openParam is therefore what makes the form
     * show it.
     */
    static void salaryParameters() {
        FormShowParameter pageParameter = new FormShowParameter();
        pageParameter.setFormId("hsbs_salaryparamtree");
        FormView paramPage = FormView.open(pageParameter, null);
        SWCSalaryParameterServiceHelper.saveSalaryParam(2001L, Collections.singletonMap("acccalnoorder", "0"));
        FormView accCal = openParam("hsbs_acccalorderparam", "2001", paramPage);
        // The form is switched to edit first; the print then reports the status and whether
        // baredit is still visible.
        accCal.operate("edit");
        accCal.edit("acccalnoorder", "1");
        accCal.operate("save");
        // substring(0, 20) needs the tips text to hold at least 20 characters, or it throws; the
        // same holds for labelap2 and labelap3 below.
        print("hsbs_acccalorderparam: edit, switch to 1, save",
            "tips: " + accCal.getTexts().get("tips").substring(0, 20) + "...",
            "status " + accCal.getStatus() + ", baredit visible " + accCal.isVisible("baredit"),
            "stored: " + SWCSalaryParameterServiceHelper.getSalaryParam(2001L), accCal.getNotifications());

        // Nothing is stored under 2002, so binding returns early and keeps the defaults. dirty,
        // read before save, therefore shows whether the edit alone marked the model changed;
        // binding a stored value resets that flag to false.
        FormView itemGroup = openParam("hsbs_itemgroupctrlparam", "2002", paramPage);
        itemGroup.operate("edit");
        itemGroup.edit("enablecontrol", true);
        boolean dirty = itemGroup.getModel().getDataChanged();
        itemGroup.operate("save");
        print("hsbs_itemgroupctrlparam: switch on, save", "dirty before save: " + dirty,
            "stored: " + SWCSalaryParameterServiceHelper.getSalaryParam(2002L), itemGroup.getNotifications());

        // The id is empty here, and the switch is edited without the edit operation; the print
        // looks for the saved switch under 1010.
        FormView retro = openParam("hsbs_retrocalparam", "", paramPage);
        retro.edit("isenableretrocal", true);
        retro.operate("save");
        print("hsbs_retrocalparam: empty id, switch on, save",
            "stored under the default id: " + SWCSalaryParameterServiceHelper.getSalaryParam(1010L), retro.getNotifications());

        // Stored under 2004 before opening, so the standard dimension form binds isenablecustomdim
        // as true. 2005 has nothing stored, so the tax form starts from its defaults.
        SWCSalaryParameterServiceHelper.saveSalaryParam(2004L, Collections.singletonMap("isenablecustomdim", true));
        FormView stdDim = openParam("hsbs_sinsurstddimparam", "2004", paramPage);
        FormView taxAcc = openParam("hsbs_taxacccalparam", "2005", paramPage);
        taxAcc.edit("istaxaccnoorder", true);
        taxAcc.operate("save");
        print("hsbs_sinsurstddimparam and hsbs_taxacccalparam: open, and save the tax switch",
            "isenablecustomdim: " + stdDim.getModel().getValue("isenablecustomdim"),
            "labelap2: " + stdDim.getTexts().get("labelap2").substring(0, 20) + "...",
            "labelap3: " + taxAcc.getTexts().get("labelap3").substring(0, 20) + "...",
            "stored: " + SWCSalaryParameterServiceHelper.getSalaryParam(2005L), "shown: " + taxAcc.getNotifications());
    }

    /**
     * The id goes in as a String because SingleParamBasePlugin reads this custom parameter with a
     * cast to String; paramPage becomes the parent view.
     */
    static FormView openParam(String formId, String id, FormView paramPage) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCustomParam("id", id);
        return FormView.open(parameter, paramPage);
    }

    /**
     * Seeds two audited base fetch items, one enabled and one not. Per ImportTest, the first row
     * fails for naming the salary item source without a salary item, the second fails for naming
     * the disabled item, and the third saves. The log should therefore hold exactly the two lines
     * printed; fewer would make log.get(1) throw.
     */
    static void baseFetchConfigImport() {
        DataStore.seed("hsbs_basefetchitem", "number", "BF01", "name", "养老缴费基数", "status", "C", "enable", "1");
        DataStore.seed("hsbs_basefetchitem", "number", "BF02", "name", "停用基数", "status", "C", "enable", "0");
        JSONObject noSalaryItem = JSONObject.parseObject("{\"number\":\"CFG01\",\"name\":\"养老\",\"fetchsrc\":\"薪酬项目\","
            + "\"basefetchitemname\":\"养老缴费基数\"}");
        JSONObject disabledItem = JSONObject.parseObject("{\"number\":\"CFG02\",\"name\":\"医疗\",\"basefetchitemname\":\"停用基数\"}");
        JSONObject good = JSONObject.parseObject("{\"number\":\"CFG03\",\"name\":\"工伤\",\"basefetchitemname\":\"养老缴费基数\"}");
        List<String> log = ImportHost.importRows("hsbs_sinsbsfetchcfg", Arrays.asList(noSalaryItem, disabledItem, good));
        print("hsbs_sinsbsfetchcfg import: three rows", log.get(0), log.get(1),
            "saved: " + names(rowsOf("hsbs_sinsbsfetchcfg")));
    }

    /**
     * Builds on the records from salaryItemImport: the first hsbs_datatype record and bd_currency
     * 1. Three salary items share one type and org: SI101 of area type 1, SI102 of area type 2
     * with a country, and SI103 with enable 0. The saved scheme maps SI101 to one insurance item.
     */
    static void mappingScheme() {
        DynamicObject china = DataStore.seed("bd_country", "name", "中国");
        DynamicObject org = DataStore.seed("bos_org", "name", "华南薪酬组");
        DynamicObject basicPay = DataStore.seed("hsbs_salaryitemtype", "id", 1393357138549742592L, "name", "基本薪酬");
        DynamicObject amount = DataStore.query("hsbs_datatype").get(0);
        DynamicObject cny = DataStore.load("bd_currency", 1L);
        DynamicObject base = DataStore.seed("hsbs_salaryitem", "number", "SI101", "name", "基本工资", "salaryitemtype", basicPay,
            "areatype", "1", "enable", "1", "status", "C", "datatype", amount, "outputcurrency", cny, "createorg", org);
        DataStore.seed("hsbs_salaryitem", "number", "SI102", "name", "岗位津贴", "salaryitemtype", basicPay,
            "areatype", "2", "country", china, "enable", "1", "status", "C", "datatype", amount, "outputcurrency", cny, "createorg", org);
        DataStore.seed("hsbs_salaryitem", "number", "SI103", "name", "停用项目", "salaryitemtype", basicPay,
            "areatype", "1", "enable", "0", "status", "C", "datatype", amount, "outputcurrency", cny, "createorg", org);
        DynamicObject group = DataStore.seed("sitbs_insuranceitemgroup", "name", "养老保险");
        DynamicObject insuranceItem = DataStore.seed("sitbs_insuranceitem", "number", "II01", "name", "养老基数", "group", group);
        // The row holds the insurance item by its pk value, while salaryitem holds the object. The
        // print reads groupname, insuranceitemnumber and insuranceitemname from row 0, which the
        // row was not seeded with.
        DynamicObject scheme = DataStore.seed("hsbs_insurproscheme", "name", "华南方案", "org", org, "country", china,
            "entityentity", Arrays.asList(DataStore.build("entityentity", "salaryitem", base, "insuranceitem", insuranceItem.getPkValue())));
        FormView view = FormView.open("hsbs_insurproscheme", scheme.getPkValue(), OperationStatus.EDIT, null);
        DynamicObject row = view.getModel().getEntryEntity("entityentity").get(0);
        // donothing_add opens the salary item list as child 0. The first offered row is picked and
        // OK pressed, and the print gives the row count after OK against the one seeded row.
        view.operate("donothing_add");
        FormView list = view.getChildren().get(0);
        DynamicObjectCollection offered = list.page(0, 10);
        list.select(offered.get(0).getPkValue());
        list.ok();
        print("hsbs_insurproscheme: open a saved scheme, then add salary items",
            "row 0: " + row.getString("salaryitem.name") + " -> " + row.getString("groupname") + " "
                + row.getString("insuranceitemnumber") + " " + row.getString("insuranceitemname"),
            "add list " + list.getFormShowParameter().getFormId() + " offers: " + names(offered),
            "rows after OK: " + view.getModel().getEntryEntity("entityentity").size());
    }
}
