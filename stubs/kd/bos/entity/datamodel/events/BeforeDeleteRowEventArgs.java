// Stand-in for the form platform: rows of an entry are about to be deleted.
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.events.CancelEventArgs;

public class BeforeDeleteRowEventArgs extends CancelEventArgs {

    private final int[] rowIndexs;

    public BeforeDeleteRowEventArgs(IDataEntityProperty entryProp, int[] rowIndexs) {
        super(entryProp);
        this.rowIndexs = rowIndexs;
    }

    public IDataEntityProperty getEntryProp() {
        return (IDataEntityProperty) getSource();
    }

    public int[] getRowIndexs() {
        return rowIndexs;
    }
}
