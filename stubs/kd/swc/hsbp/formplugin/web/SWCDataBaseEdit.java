// Stand-in for the shared payroll library: the base of payroll edit form plug-ins.
package kd.swc.hsbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public class SWCDataBaseEdit extends AbstractFormPlugin {
}
