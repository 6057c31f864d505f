// Stand-in for the form platform: a control is about to be clicked; its source is the control.
package kd.bos.form.control.events;

import kd.bos.form.events.CancelEventArgs;

public class BeforeClickEvent extends CancelEventArgs {

    public BeforeClickEvent(Object source) {
        super(source);
    }
}
