// Stand-in for the form platform: the buttons of a confirm.
package kd.bos.form;

public enum MessageBoxOptions {
    OKCancel
}
