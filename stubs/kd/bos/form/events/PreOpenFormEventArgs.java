// Stand-in for the form platform: a form is about to open.
package kd.bos.form.events;

public class PreOpenFormEventArgs extends CancelEventArgs {

    public PreOpenFormEventArgs(Object source) {
        super(source);
    }
}
