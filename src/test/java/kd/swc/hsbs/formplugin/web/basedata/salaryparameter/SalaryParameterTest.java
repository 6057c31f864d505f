/*
 * Checks the salary parameter forms, which openParam opens as children of the hsbs_salaryparamtree
 * page, each keyed by the custom param id. saveSalaryParam seeds stored values and getSalaryParam
 * reads them back after a form save. Each form loads the values stored for its id, opens in view
 * status, swaps toolbar buttons on edit, save and cancel, and reports dirty state against the
 * loaded values. Changes to accumulation order are also checked against running calculation
 * records and accumulators.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryparameter;

import static java.util.Arrays.asList;
import static kd.bos.orm.DataStore.seed;
import static kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper.getSalaryParam;
import static kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper.saveSalaryParam;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.FormView;
import kd.swc.hsbp.common.constants.CalConstants;
import kd.swc.hsbs.HostTestCase;

public class SalaryParameterTest extends HostTestCase {

    /**
     * Holds the tree page from the latest openParam call. Each call replaces it, so a test must
     * read its cache before opening another form.
     */
    private FormView parameterPage;

    /**
     * Each call opens a new tree page and a new form under it, so reopening an id shows what was
     * stored, not the state of an earlier view. An empty id makes the retro calculation form use
     * its default configuration.
     */
    private FormView openParam(String formId, String id) {
        FormShowParameter pageParameter = new FormShowParameter();
        pageParameter.setFormId("hsbs_salaryparamtree");
        parameterPage = FormView.open(pageParameter, null);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCustomParam("id", id);
        return FormView.open(parameter, parameterPage);
    }

    /**
     * View status shows only the edit button, while edit status shows save and cancel and hides
     * edit. Passing viewStatus false expects status EDIT.
     */
    private static void assertViewToolbar(FormView view, boolean viewStatus) {
        assertEquals(viewStatus ? OperationStatus.VIEW : OperationStatus.EDIT, view.getStatus());
        assertEquals(viewStatus, view.isVisible("baredit"));
        assertEquals(!viewStatus, view.isVisible("barsave"));
        assertEquals(!viewStatus, view.isVisible("barcancel"));
    }

    @Test
    public void accumulationOrderOpensItsStoredValueReadOnlyAndSavesAnEdit() {
        FormView fresh = openParam("hsbs_acccalorderparam", "11");
        // Nothing is stored for id 11 yet, so the form shows "0".
        assertEquals("0", fresh.getModel().getValue("acccalnoorder"));
        saveSalaryParam(11L, Collections.singletonMap("acccalnoorder", "1"));
        FormView view = openParam("hsbs_acccalorderparam", "11");
        assertTrue(view.getTexts().get("tips").startsWith("请谨慎操作，开启后"));
        assertEquals("1", view.getModel().getValue("acccalnoorder"));
        // The form records its own page id in the parent tree page's cache under PARAM_PAGEID.
        assertEquals(view.getPageId(), parameterPage.getPageCache().get("PARAM_PAGEID"));
        assertViewToolbar(view, true);
        assertFalse(view.getModel().getDataChanged());

        view.operate("edit");
        assertViewToolbar(view, false);
        view.edit("acccalnoorder", "0");
        assertTrue(view.getModel().getDataChanged());
        // Save stores the value, returns the form to view status and posts a single success
        // notification. The assertion after it reads the stored map, not the form.
        view.operate("save");
        assertEquals("0", getSalaryParam(11L).get("acccalnoorder"));
        assertViewToolbar(view, true);
        assertEquals(asList("success: 保存成功。"), view.getNotifications());
        assertEquals("0", openParam("hsbs_acccalorderparam", "11").getModel().getValue("acccalnoorder"));
    }

    @Test
    public void accumulationOrderRejectsChangesWhileCalculatingAndSwitchingOffAgainstAccumulators() {
        saveSalaryParam(11L, Collections.singletonMap("acccalnoorder", "1"));
        // While a calculation record has calstatus "1", any change to acccalnoorder is refused.
        // The old value is put back with an error and the model stays clean.
        DynamicObject running = seed("hsas_calrecord", "calstatus", "1");
        FormView view = openParam("hsbs_acccalorderparam", "11");
        view.edit("acccalnoorder", "0");
        assertEquals("1", view.getModel().getValue("acccalnoorder"));
        assertEquals(asList("error: 存在正在计算中或计算回滚中的薪资核算任务与核算名单，请稍候再试。"), view.getNotifications());
        assertFalse(view.getModel().getDataChanged());

        // Status "2" no longer blocks. Each of these three accumulators lacks one of status "C",
        // enable "1" or isacccalnoorder true, so none of them blocks switching to "0".
        running.set("calstatus", "2");
        seed("hsas_accumulator", "status", "A", "enable", "1", "isacccalnoorder", true);
        seed("hsas_accumulator", "status", "C", "enable", "0", "isacccalnoorder", true);
        seed("hsas_accumulator", "status", "C", "enable", "1", "isacccalnoorder", false);
        FormView later = openParam("hsbs_acccalorderparam", "11");
        later.edit("acccalnoorder", "0");
        assertTrue(later.getModel().getDataChanged());
        later.edit("acccalnoorder", "1");
        // This accumulator has all three, so switching to "0" is reverted. The single notification
        // shows that the earlier accepted edits posted nothing.
        seed("hsas_accumulator", "status", "C", "enable", "1", "isacccalnoorder", true);
        later.edit("acccalnoorder", "0");
        assertEquals("1", later.getModel().getValue("acccalnoorder"));
        assertEquals(1, later.getNotifications().size());
        assertTrue(later.getNotifications().get(0).startsWith("error: 存在“运行时不校验累加顺序”为“是”"));
        // Switching to "2" is accepted despite the blocking accumulator, so only the value "0" is
        // checked against accumulators.
        later.edit("acccalnoorder", "2");
        assertEquals("2", later.getModel().getValue("acccalnoorder"));
        assertTrue(later.getModel().getDataChanged());
    }

    @Test
    public void cancelAsksOnlyWhenChangedAndYesReturnsToViewStatus() {
        FormView view = openParam("hsbs_acccalorderparam", "11");
        view.operate("edit");
        // With nothing changed, cancel returns to view status without asking.
        view.operate("cancel");
        assertNull(view.getConfirmMessage());
        assertViewToolbar(view, true);
        view.operate("edit");
        view.edit("acccalnoorder", "1");
        view.operate("cancel");
        assertTrue(view.getConfirmMessage().startsWith("检测到您有更改内容"));
        // Answering Cancel keeps edit status and the change. The next cancel asks again, and Yes
        // returns to view status.
        view.answerConfirm(MessageBoxResult.Cancel);
        assertViewToolbar(view, false);
        view.operate("cancel");
        view.answerConfirm(MessageBoxResult.Yes);
        assertViewToolbar(view, true);

        // The item group control form follows the same cancel rules.
        FormView itemGroup = openParam("hsbs_itemgroupctrlparam", "12");
        itemGroup.operate("edit");
        itemGroup.operate("cancel");
        assertViewToolbar(itemGroup, true);
        itemGroup.operate("edit");
        itemGroup.edit("enablecontrol", true);
        itemGroup.operate("cancel");
        itemGroup.answerConfirm(MessageBoxResult.Yes);
        assertViewToolbar(itemGroup, true);
    }

    @Test
    public void itemGroupControlComparesEachToggleWithTheStoredBaseline() {
        saveSalaryParam(12L, Collections.singletonMap("enablecontrol", true));
        FormView view = openParam("hsbs_itemgroupctrlparam", "12");
        assertEquals(Boolean.TRUE, view.getModel().getValue("enablecontrol"));
        assertFalse(view.getModel().getDataChanged());
        view.operate("edit");
        assertViewToolbar(view, false);
        // Dirty state compares against the loaded value, not the previous edit, so false and then
        // back to true leaves the model clean.
        view.edit("enablecontrol", false);
        assertTrue(view.getModel().getDataChanged());
        view.edit("enablecontrol", true);
        assertFalse(view.getModel().getDataChanged());

        view.edit("enablecontrol", false);
        view.operate("save");
        assertEquals(Boolean.FALSE, getSalaryParam(12L).get("enablecontrol"));
        assertViewToolbar(view, true);
        assertEquals(asList("success: 保存成功。"), view.getNotifications());
        // After the save, the stored false is the new baseline, so true now counts as a change.
        view.edit("enablecontrol", true);
        assertTrue(view.getModel().getDataChanged());

        // Nothing is stored for id 13, so the baseline is false and switching to true is dirty.
        FormView fresh = openParam("hsbs_itemgroupctrlparam", "13");
        assertEquals(Boolean.FALSE, fresh.getModel().getValue("enablecontrol"));
        fresh.edit("enablecontrol", true);
        assertTrue(fresh.getModel().getDataChanged());
    }

    @Test
    public void retroCalculationUsesTheDefaultConfigurationWhenNoIdIsGiven() {
        // An empty id makes the form use CalConstants.RETROCAL_CFG_ID. With nothing saved,
        // isenableretrocal reads false.
        FormView fresh = openParam("hsbs_retrocalparam", "");
        assertEquals(Boolean.FALSE, fresh.getModel().getValue("isenableretrocal"));
        saveSalaryParam(CalConstants.RETROCAL_CFG_ID, Collections.singletonMap("isenablecalstep", true));
        FormView view = openParam("hsbs_retrocalparam", "");
        assertEquals(Boolean.TRUE, view.getModel().getValue("isenablecalstep"));
        // Storing only isenablecalstep leaves isenableretrocal false on the next load.
        assertEquals(Boolean.FALSE, view.getModel().getValue("isenableretrocal"));
        view.edit("isenableretrocal", true);
        view.operate("save");
        assertEquals(Boolean.TRUE, getSalaryParam(CalConstants.RETROCAL_CFG_ID).get("isenableretrocal"));
        assertEquals(asList("success: 保存成功。"), view.getNotifications());

        FormView other = openParam("hsbs_retrocalparam", "14");
        // Saving an unedited form for id 14 stores its default false.
        other.operate("save");
        assertEquals(Boolean.FALSE, getSalaryParam(14L).get("isenableretrocal"));
    }

    @Test
    public void singleSwitchFormsLoadTheirSwitchShowTheirWarningAndSaveIt() {
        saveSalaryParam(15L, Collections.singletonMap("isenablecustomdim", true));
        // Each single-switch form loads its one switch clean and shows a fixed warning in its own
        // label.
        FormView stdDim = openParam("hsbs_sinsurstddimparam", "15");
        assertEquals(Boolean.TRUE, stdDim.getModel().getValue("isenablecustomdim"));
        assertFalse(stdDim.getModel().getDataChanged());
        assertTrue(stdDim.getTexts().get("labelap2").startsWith("注意：由于自定义标准维度数据"));

        FormView taxAcc = openParam("hsbs_taxacccalparam", "16");
        assertEquals(Boolean.FALSE, taxAcc.getModel().getValue("istaxaccnoorder"));
        assertTrue(taxAcc.getTexts().get("labelap3").startsWith("请谨慎操作，打开后，个税任务"));
        taxAcc.edit("istaxaccnoorder", true);
        taxAcc.operate("save");
        assertEquals(asList("success: 保存成功。"), taxAcc.getNotifications());
        assertEquals(Boolean.TRUE, getSalaryParam(16L).get("istaxaccnoorder"));
        assertEquals(Boolean.TRUE, openParam("hsbs_taxacccalparam", "16").getModel().getValue("istaxaccnoorder"));
    }
}
