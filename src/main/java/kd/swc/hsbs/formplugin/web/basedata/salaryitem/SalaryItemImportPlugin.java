/*
 * Validates salary items during batch import and drops rows whose output currency breaks the
 * import rules, logging a message for each one. The salary parameter that controls output currency
 * is read once. The existing items are loaded in one query by the set of imported numbers, mapped
 * to their enable status and stored currency. Each row then passes three checks in order: the
 * currency control parameter, the status of the stored item, and whether the item's data type is
 * amount. Rows that fail are removed from the list before it is passed on. The dataround,
 * datalength and dataprecision columns also have their mandatory flag cleared.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryitem;

import com.alibaba.fastjson.JSONObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportEntityMapping;
import kd.bos.orm.query.QFilter;
import kd.bos.util.Pair;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.common.enums.DataTypeEnum;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbs.business.salaryitem.SalaryItemHelper;

/**
 * 薪酬项目导入增强
 *
 */
public class SalaryItemImportPlugin extends BatchImportPlugin {
    @Override
    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
        super.beforeSave(billdatas, logger);
        Iterator<ImportBillData> iterator = billdatas.iterator();
        // 是否开启薪酬项目输出币种控制
        Map<String,Object> paramMap = SWCSalaryParameterServiceHelper.getSalaryParam("saitemcurrency");
        // Defaults to false when the parameter or its key is missing, so any row that gives a
        // currency is then rejected.
        Boolean enableCurrencyControl = Boolean.FALSE;
        if (paramMap != null){
            enableCurrencyControl = (Boolean)paramMap.getOrDefault("iscurrencycontrol",Boolean.FALSE);
        }

        // 薪酬项目保存的币种
        Collection<String> itemNumbers = billdatas.stream().map(
                single -> single.getData().getString("number")).collect(Collectors.toCollection(HashSet::new));
        Map<String,Pair<String,String>> itemMap = getSalaryItemEnableMap(itemNumbers);

        // The iterator lets failing rows be removed in place; removed rows are not saved, and the
        // rest go on to save.
        while(iterator.hasNext()){
            ImportBillData importBillData = iterator.next();
            Map<String, ImportEntityMapping.ColInfo> map = importBillData.getEntityMapping().getCols();
            // 设置三个字段非必输
            ImportEntityMapping.ColInfo dataround = map.get("dataround");
            if(dataround != null){
                dataround.setMustInput(false);
            }
            ImportEntityMapping.ColInfo datalength = map.get("datalength");
            if(datalength != null){
                datalength.setMustInput(false);
            }
            ImportEntityMapping.ColInfo dataprecision = map.get("dataprecision");
            if(dataprecision != null){
                dataprecision.setMustInput(false);
            }
            // 数据
            JSONObject data = importBillData.getData();
            // 输出币种
            JSONObject currency = data.getJSONObject("outputcurrency");
            // Stays empty when no currency object is given; an empty currency passes the first and
            // third checks.
            String currencyNumber = "";
            if (currency != null){
                currencyNumber = currency.getString("number");
            }
            // With control off, any given currency fails; for example, with the parameter false
            // and a currency number present, the row is removed.
            if (!enableCurrencyControl && !SWCStringUtils.isEmpty(currencyNumber)){
                SalaryItemHelper.log(importBillData.getStartIndex(),
                        ResManager.loadKDString("薪酬基础服务-参数配置-薪资核算-薪酬项目输出币种控制为不可单独定义薪酬项目按照指定币种输出结果，导入失败。",
                                "SalaryItemImportPlugin_1","swc-hsbs-formplugin",new Object[0]),logger);
                iterator.remove();
                continue;
            }
            // 薪酬项目编号
            String number = data.getString("number");
            Pair<String,String> itemEnableCurrency = itemMap.get(number);
            // Only numbers that already exist are checked, so new items pass. An existing item
            // whose status is not "10" must keep its stored currency. For example, stored currency
            // A and imported B are removed, and so is an empty import against a stored A.
            if (itemEnableCurrency != null &&
                    !SWCStringUtils.equals("10",itemEnableCurrency.getKey()) &&
                    !SWCStringUtils.equals(currencyNumber,itemEnableCurrency.getValue())){
                SalaryItemHelper.log(importBillData.getStartIndex(),
                        ResManager.loadKDString("非待启用状态的薪酬项目不允许修改输出结果币种，导入失败。",
                                "SalaryItemImportPlugin_2","swc-hsbs-formplugin",new Object[0]),logger);
                iterator.remove();
                continue;
            }
            // 数据类型
            JSONObject dataType = data.getJSONObject("datatype");
            String dataTypeName = dataType == null ? null : dataType.getString("name");
            // The data type is compared by display name with the amount enum; any other type, or
            // none, fails only if a currency was given.
            if (!SWCStringUtils.equals(DataTypeEnum.AMOUNT.getName(),dataTypeName) && !SWCStringUtils.isEmpty(currencyNumber)){
                SalaryItemHelper.log(importBillData.getStartIndex(),
                        ResManager.loadKDString("非金额类型的薪酬项目不允许修改输出结果币种，导入失败。",
                                "SalaryItemImportPlugin_3","swc-hsbs-formplugin",new Object[0]),logger);
                // This is the last check, so no continue is needed.
                iterator.remove();
            }
        }

        // 设置三个字段非必输
        for(ImportBillData importBillData : billdatas){
            Map<String, ImportEntityMapping.ColInfo> map = importBillData.getEntityMapping().getCols();
            ImportEntityMapping.ColInfo dataround = map.get("dataround");
            if(dataround != null){
                dataround.setMustInput(false);
            }
            ImportEntityMapping.ColInfo datalength = map.get("datalength");
            if(datalength != null){
                datalength.setMustInput(false);
            }
            ImportEntityMapping.ColInfo dataprecision = map.get("dataprecision");
            if(dataprecision != null){
                dataprecision.setMustInput(false);
            }
        }
    }

    /**
     * Maps each stored item number to a pair of its enable status and its output currency number.
     * Numbers not found have no entry, and a duplicate stored number keeps the last row read.
     */
    private Map<String,Pair<String,String>> getSalaryItemEnableMap(Collection<String> itemNumbers){
        Map<String,Pair<String,String>> itemMap = new HashMap<>(16);
        // 获取对应的薪酬项目的当前状态
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_salaryitem");
        QFilter filter = new QFilter("number","in",itemNumbers);
        DynamicObjectCollection itemObjs = helper.queryOriginalCollection("number,enable,outputcurrency.number",new QFilter[]{filter});
        for(DynamicObject itemObj : itemObjs){
            itemMap.put(itemObj.getString("number"),new Pair(itemObj.getString("enable"),itemObj.getString("outputcurrency.number")));
        }
        return itemMap;
    }

}
