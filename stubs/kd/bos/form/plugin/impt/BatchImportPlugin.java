// Stand-in for the form platform: the base of import plug-ins, told of the rows before they are saved.
package kd.bos.form.plugin.impt;

import java.util.List;

import kd.bos.entity.plugin.ImportLogger;

public abstract class BatchImportPlugin {

    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
    }
}
