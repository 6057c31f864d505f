// Stand-in for the form platform: a hyperlink click that a list plug-in may cancel.
package kd.bos.form.events;

public class HyperLinkClickArgs extends CancelEventArgs {

    public HyperLinkClickArgs(HyperLinkClickEvent event) {
        super(event);
    }

    public HyperLinkClickEvent getHyperLinkClickEvent() {
        return (HyperLinkClickEvent) getSource();
    }
}
