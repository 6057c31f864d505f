// Stand-in for the form platform: a text control.
package kd.bos.form.control;

import kd.bos.mvc.FormView;

public class Label extends Control {

    public Label(String key, FormView view) {
        super(key, view);
    }

    public void setText(String text) {
        view.getTexts().put(key, text);
    }
}
