/*
 * Validates imported base fetch configuration rows once their data has been assembled into
 * hsbs_sinsbsfetchcfg JSON. A first pass collects every basefetchitemname so
 * SInsurBaseFetchCfgService can resolve them all in one lookup. A second pass checks each row. A
 * fetchsrc text that matches a combo item's localized name requires the field keyed by that item's
 * value, and a named base fetch item must exist, be audited and be enabled. Failures go to the
 * import log against the row's sheet and index range; the row data is never changed.
 */
package kd.swc.hsbs.formplugin.web.insurancemap;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Table;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.lang.Lang;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.core.validate.AbstractValidateHandler;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbs.business.insurance.service.SInsurBaseFetchCfgService;
import kd.swc.hsbs.common.enums.HSBSErrorInfoEnum;

public class InsuranceBaseFetchCfgHRImportValidator extends AbstractValidateHandler {
    public ValidatorOrderEnum setValidatorRole() {
        return ValidatorOrderEnum.AFTER;
    }

    public void validate(List<ImportBillData> billDataList, ImportLog logger) {
        // A set, so a name repeated across rows is looked up once.
        Set<String> validBaseFetchItemNames = new HashSet<>(16);
        for (ImportBillData importBillData : billDataList) {
            // 组装完数据后的importdata数据
            JSONObject data = importBillData.getData();
            // Rows without the hsbs_sinsbsfetchcfg object are skipped in both passes.
            if (data.getJSONObject("hsbs_sinsbsfetchcfg") != null) {
                // 基数取值（维护表明细）信息
                JSONObject baseFetchCfgJson = data.getJSONObject("hsbs_sinsbsfetchcfg");
                validBaseFetchItemNames.add(baseFetchCfgJson.getString("basefetchitemname"));
            }
        }
        // Table rows are item names and columns are field names; the second pass reads status and
        // enable from it.
        Table<String, String, Object> baseFetchItemTable = SInsurBaseFetchCfgService.getBaseFetchItemInfoByName(validBaseFetchItemNames);
        // Chinese locales get the full-width colon for the number prefix.
        String colon = Lang.zh_CN == Lang.get() || Lang.zh_TW == Lang.get() ? "：" : ":";
        // 是否一次导入多条
        boolean moreThanOneData = billDataList.size() > 1;
        for (ImportBillData billData : billDataList) {
            JSONObject data = billData.getData();
            if (data.getJSONObject("hsbs_sinsbsfetchcfg") != null) {
                JSONObject baseFetchCfgJson = data.getJSONObject("hsbs_sinsbsfetchcfg");
                String number = baseFetchCfgJson.getString("number");
                // 取数来源
                String fetchSrcVal = baseFetchCfgJson.getString("fetchsrc");
                // An empty fetchsrc skips the source check; otherwise surrounding spaces are
                // trimmed before the comparison.
                if (!HRStringUtils.isEmpty(fetchSrcVal)) {
                    // 去掉空格
                    fetchSrcVal = fetchSrcVal.trim();
                    MainEntityType mainType = EntityMetadataCache.getDataEntityType("hsbs_sinsbsfetchcfg");
                    ComboProp fetchSrcProp = (ComboProp) mainType.getProperties().get("fetchsrc");
                    List<ValueMapItem> comboItems = fetchSrcProp.getComboItems();
                    // Compares against each combo item's name in the current locale; text that
                    // matches no item logs nothing here.
                    for (ValueMapItem comboItem : comboItems) {
                        if (comboItem.getName() != null
                                && HRStringUtils.equals(comboItem.getName().getLocaleValue(), fetchSrcVal)) {
                            // The matched item's value is the key of a field the row must also
                            // carry, e.g. text matching an option with value v requires a non-null
                            // v in the row's JSON.
                            Object fetchSrcObj = baseFetchCfgJson.get(comboItem.getValue());
                            if (fetchSrcObj == null) {
                                // The row number is prefixed only when several rows are imported
                                // and the row has a number, giving "number: message"; a single-row
                                // import gets the bare message.
                                boolean needAddNumber = moreThanOneData && SWCStringUtils.isNotEmpty(number);
                                String desc = needAddNumber ?
                                        String.format("%s%s %s", number, colon,
                                                HSBSErrorInfoEnum.COMMON_MUST_INPUT_VALUE.getErrInfo(comboItem.getName().getLocaleValue())) :
                                        HSBSErrorInfoEnum.COMMON_MUST_INPUT_VALUE.getErrInfo(comboItem.getName().getLocaleValue());
                                logger.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                                        desc);
                            }
                        }
                    }
                }

                String baseFetchItemName = baseFetchCfgJson.getString("basefetchitemname");
                // key:字段  value:值
                Map<String, Object> detailItemInfo = baseFetchItemTable.rowMap().get(baseFetchItemName);
                // An empty name passes. A non-empty name fails when it is absent from the lookup,
                // when its status is not C, or when enable is not 1.
                boolean isItemInvalid = SWCStringUtils.isNotEmpty(baseFetchItemName) &&
                        (detailItemInfo == null ||
                                !"C".equals(detailItemInfo.get("status")) ||
                                !"1".equals(detailItemInfo.get("enable")));
                if (isItemInvalid) {
                    // Both checks log independently, so one row can receive two messages.
                    logger.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                            HSBSErrorInfoEnum.BASE_FETCH_CFG_FOR_ITEM_NOT_EXISTS_OR_UNAUDITED_DISABLED.getInfo(
                                    baseFetchItemName));
                }
            }
        }
    }
}
