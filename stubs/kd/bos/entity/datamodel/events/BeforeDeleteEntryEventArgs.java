// Stand-in for the form platform: a whole entry is about to be deleted.
package kd.bos.entity.datamodel.events;

import kd.bos.form.events.CancelEventArgs;

public class BeforeDeleteEntryEventArgs extends CancelEventArgs {

    public BeforeDeleteEntryEventArgs(Object source) {
        super(source);
    }
}
