// Stand-in for the form platform: the kind of a confirm.
package kd.bos.form;

public enum ConfirmTypes {
    Save
}
