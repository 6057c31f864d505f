// Stand-in for the form platform: the host's import; runs the entity's import plug-ins and HR validators, then saves the rows left.
package kd.bos.form.plugin.impt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.core.validate.AbstractValidateHandler;

public final class ImportHost {

    private ImportHost() {
    }

    /**
     * Imports the rows (numbered from 1) into the entity and returns the log's lines. A row is
     * saved over the stored record of the same number, if there is one.
     */
    public static List<String> importRows(String entityId, List<JSONObject> rows) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityId);
        ImportEntityMapping mapping = new ImportEntityMapping(entityType);
        List<ImportBillData> billDatas = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            billDatas.add(new ImportBillData(rows.get(i), i + 1, mapping));
        }
        ImportLogger logger = new ImportLogger();
        ImportLog hrLog = new ImportLog();
        List<Object> plugins = entityType.createPlugins("plugins");
        for (Object plugin : plugins) {
            if (plugin instanceof BatchImportPlugin) {
                ((BatchImportPlugin) plugin).beforeSave(billDatas, logger);
            }
        }
        billDatas.removeIf(billData -> {
            for (Map.Entry<String, ImportEntityMapping.ColInfo> col : billData.getEntityMapping().getCols().entrySet()) {
                if (col.getValue().isMustInput() && billData.getData().get(col.getKey()) == null) {
                    logger.log(billData.getStartIndex(), col.getKey() + " must be given");
                    return true;
                }
            }
            return false;
        });
        // The HR validators see each row's data under the entity's id.
        List<kd.hr.impt.common.dto.ImportBillData> hrBillDatas = new ArrayList<>();
        for (ImportBillData billData : billDatas) {
            JSONObject hrData = new JSONObject();
            hrData.put(entityId, billData.getData());
            // Each row gets the fixed sheet name Sheet1 and its single row number as both start
            // and end in this stub, whereas the HR import framework passes the workbook's own
            // sheet name and the span of rows a record covers.
            hrBillDatas.add(new kd.hr.impt.common.dto.ImportBillData(hrData, "Sheet1",
                billData.getStartIndex(), billData.getStartIndex()));
        }
        for (Object plugin : plugins) {
            if (plugin instanceof AbstractValidateHandler) {
                ((AbstractValidateHandler) plugin).validate(hrBillDatas, hrLog);
            }
        }
        for (ImportBillData billData : billDatas) {
            if (!hrLog.hasRowLog(billData.getStartIndex())) {
                save(entityType, billData.getData());
            }
        }
        List<String> lines = new ArrayList<>(logger.getLines());
        lines.addAll(hrLog.getLines());
        return lines;
    }

    private static void save(MainEntityType entityType, JSONObject data) {
        String number = data.getString("number");
        List<DynamicObject> stored = number == null ? new ArrayList<>()
            : DataStore.query(entityType.getName(), new QFilter("number", "=", number));
        DynamicObject record = stored.isEmpty() ? new DynamicObject(entityType.getName()) : stored.get(0);
        for (String key : data.keySet()) {
            Object value = data.get(key);
            IDataEntityProperty property = entityType.getProperties().get(key);
            if (property instanceof BasedataProp && value instanceof JSONObject) {
                // A referenced record is given by its number or name, and found by them.
                List<QFilter> filters = new ArrayList<>();
                ((JSONObject) value).forEach((name, given) -> filters.add(new QFilter(name, "=", given)));
                List<DynamicObject> found = DataStore.query(((BasedataProp) property).getBaseEntityId(),
                    filters.toArray(new QFilter[0]));
                value = found.isEmpty() ? null : found.get(0);
            }
            record.set(key, value);
        }
        DataStore.save(record);
    }
}
