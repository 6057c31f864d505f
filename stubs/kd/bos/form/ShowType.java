// Stand-in for the form platform: where a form is shown.
package kd.bos.form;

public enum ShowType {
    Modal, MainNewTabPage
}
