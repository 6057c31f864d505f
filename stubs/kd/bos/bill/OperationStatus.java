// Stand-in for the form platform: the status a form is opened or shown in.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
