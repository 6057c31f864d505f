// Stand-in for the form platform: an operation is about to run; its source is the FormOperate.
package kd.bos.form.events;

public class BeforeDoOperationEventArgs extends CancelEventArgs {

    public BeforeDoOperationEventArgs(Object source) {
        super(source);
    }
}
