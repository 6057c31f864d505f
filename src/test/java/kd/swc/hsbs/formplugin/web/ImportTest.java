/*
 * Checks how ImportHost imports salary items and social insurance base fetch configs. Each test
 * starts from the store HostTestCase clears, seeds the references below, then asserts the log
 * lines and the numbers saved, in store order.
 */
package kd.swc.hsbs.formplugin.web;

import static java.util.Arrays.asList;
import static kd.bos.orm.DataStore.seed;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.plugin.impt.ImportHost;
import kd.bos.orm.DataStore;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbs.HostTestCase;

public class ImportTest extends HostTestCase {

    /**
     * CNY is seeded before USD, so query("bd_currency").get(0) is CNY and get(1) is USD. The three
     * base fetch items cover each case: audited and enabled, audited but disabled, and enabled
     * with status A.
     */
    @Before
    public void seedReferences() {
        seed("bd_currency", "number", "CNY");
        seed("bd_currency", "number", "USD");
        seed("hsbs_datatype", "name", "金额");
        seed("hsbs_datatype", "name", "文本");
        seed("hsbs_basefetchitem", "name", "养老基数", "status", "C", "enable", "1");
        seed("hsbs_basefetchitem", "name", "停用基数", "status", "C", "enable", "0");
        seed("hsbs_basefetchitem", "name", "暂存基数", "status", "A", "enable", "1");
    }

    private static JSONObject row(String json) {
        return JSONObject.parseObject(json);
    }

    private static List<String> saved(String entity) {
        List<String> numbers = new ArrayList<>();
        DataStore.query(entity).forEach(record -> numbers.add(record.getString("number")));
        return numbers;
    }

    /**
     * No currency parameter is saved here, and the import acts as with control off. Row 1 gives a
     * currency and fails, so only S2 is saved.
     */
    @Test
    public void withCurrencyControlOffARowGivingACurrencyIsDropped() {
        List<String> log = ImportHost.importRows("hsbs_salaryitem", asList(
            row("{number:'S1',name:'a',datatype:{name:'金额'},outputcurrency:{number:'CNY'}}"),
            row("{number:'S2',name:'b',datatype:{name:'金额'}}")));
        assertEquals(asList("row 1: 薪酬基础服务-参数配置-薪资核算-薪酬项目输出币种控制为不可单独定义薪酬项目按照指定币种输出结果，导入失败。"), log);
        assertEquals(asList("S2"), saved("hsbs_salaryitem"));
    }

    /**
     * With control on, S1 (enable 1) may not change its currency from CNY to USD, so it fails. S2,
     * with enable 10, switches to USD, and S3 already holds USD and passes. S4 is of the text type
     * and gives a currency, so it fails; S5 of that type gives none and passes.
     */
    @Test
    public void withCurrencyControlOnOnlyPendingItemsChangeCurrencyAndOnlyAmountsHaveOne() {
        SWCSalaryParameterServiceHelper.saveSalaryParam("saitemcurrency", Collections.singletonMap("iscurrencycontrol", true));
        seed("hsbs_salaryitem", "number", "S1", "enable", "1", "outputcurrency", DataStore.query("bd_currency").get(0));
        seed("hsbs_salaryitem", "number", "S2", "enable", "10", "outputcurrency", DataStore.query("bd_currency").get(0));
        seed("hsbs_salaryitem", "number", "S3", "enable", "1", "outputcurrency", DataStore.query("bd_currency").get(1));
        List<String> log = ImportHost.importRows("hsbs_salaryitem", asList(
            row("{number:'S1',name:'a',datatype:{name:'金额'},outputcurrency:{number:'USD'}}"),
            row("{number:'S2',name:'b',datatype:{name:'金额'},outputcurrency:{number:'USD'}}"),
            row("{number:'S3',name:'c',datatype:{name:'金额'},outputcurrency:{number:'USD'}}"),
            row("{number:'S4',name:'d',datatype:{name:'文本'},outputcurrency:{number:'USD'}}"),
            row("{number:'S5',name:'e',datatype:{name:'文本'}}")));
        assertEquals(asList("row 1: 非待启用状态的薪酬项目不允许修改输出结果币种，导入失败。",
            "row 4: 非金额类型的薪酬项目不允许修改输出结果币种，导入失败。"), log);
        assertEquals(asList("S1", "S2", "S3", "S5"), saved("hsbs_salaryitem"));
        // Imported rows update the seeded records in place, so get(1) is S2, now in USD, and
        // get(0) is S1 with its currency unchanged.
        assertEquals("USD", DataStore.query("hsbs_salaryitem").get(1).getString("outputcurrency.number"));
        assertEquals("CNY", DataStore.query("hsbs_salaryitem").get(0).getString("outputcurrency.number"));
    }

    /**
     * Log lines read "Sheet1 row n-n". In a batch, a failing row with a number gets that number
     * and a full-width colon as a prefix, so C1 has one and the numberless row 2 does not. A
     * single-row import adds no prefix, even for C5. The padded ' 薪酬项目 ' still counts as the
     * salary item source; C3's unmatched salary item and C4's unknown source both pass.
     */
    @Test
    public void aFetchSourceNeedsItsFieldAndRowsOfSeveralArePrefixedWithTheirNumber() {
        List<String> log = ImportHost.importRows("hsbs_sinsbsfetchcfg", asList(
            row("{number:'C1',fetchsrc:' 薪酬项目 '}"),
            row("{fetchsrc:'取数项目'}"),
            row("{number:'C3',fetchsrc:'薪酬项目',salaryitem:{number:'none'}}"),
            row("{number:'C4',fetchsrc:'未知来源'}")));
        assertEquals(asList("Sheet1 row 1-1: C1： 请填写“薪酬项目”。", "Sheet1 row 2-2: 请填写“取数项目”。"), log);
        assertEquals(asList("C3", "C4"), saved("hsbs_sinsbsfetchcfg"));

        List<String> single = ImportHost.importRows("hsbs_sinsbsfetchcfg", asList(row("{number:'C5',fetchsrc:'薪酬项目'}")));
        assertEquals(asList("Sheet1 row 1-1: 请填写“薪酬项目”。"), single);
    }

    /**
     * Only an audited, enabled base fetch item passes. C4 reports both its missing salary item and
     * its unknown base item under one row, and C5, with no item name, passes.
     */
    @Test
    public void aBaseFetchItemMustBeStoredAuditedAndEnabled() {
        List<String> log = ImportHost.importRows("hsbs_sinsbsfetchcfg", asList(
            row("{number:'C1',basefetchitemname:'养老基数'}"),
            row("{number:'C2',basefetchitemname:'停用基数'}"),
            row("{number:'C3',basefetchitemname:'暂存基数'}"),
            row("{number:'C4',basefetchitemname:'没有的基数',fetchsrc:'薪酬项目'}"),
            row("{number:'C5'}")));
        assertEquals(asList("Sheet1 row 2-2: 基数取值项目“停用基数”不存在、未审核或已禁用。",
            "Sheet1 row 3-3: 基数取值项目“暂存基数”不存在、未审核或已禁用。",
            "Sheet1 row 4-4: C4： 请填写“薪酬项目”。",
            "Sheet1 row 4-4: 基数取值项目“没有的基数”不存在、未审核或已禁用。"), log);
        assertEquals(asList("C1", "C5"), saved("hsbs_sinsbsfetchcfg"));
    }
}
