// Stand-in for the form platform: a control of a form, known by its key.
package kd.bos.form.control;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.FormView;

public class Control {

    protected final String key;

    protected final FormView view;

    public Control(String key, FormView view) {
        this.key = key;
        this.view = view;
    }

    public String getKey() {
        return key;
    }

    public void addClickListener(AbstractFormPlugin listener) {
        view.getListeners("click:" + key).add(listener);
    }
}
