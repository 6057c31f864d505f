// Stand-in for the form platform: the control of a basedata field, whose F7 opens a list of the referenced entity.
package kd.bos.form.field;

import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.mvc.FormView;

public class BasedataEdit extends Control {

    public BasedataEdit(String key, FormView view) {
        super(key, view);
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        view.getListeners("f7:" + key).add(listener);
    }
}
