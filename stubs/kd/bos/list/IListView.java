// Stand-in for the form platform: what a list plug-in can read of its list.
package kd.bos.list;

import kd.bos.form.IFormView;

public interface IListView extends IFormView {

    Object getFocusRowPkId();

    String getBillFormId();
}
