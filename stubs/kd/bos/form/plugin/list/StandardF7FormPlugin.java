// Stand-in for the form platform: the base of plug-ins of an F7 list.
package kd.bos.form.plugin.list;

import kd.bos.list.plugin.AbstractListPlugin;

public abstract class StandardF7FormPlugin extends AbstractListPlugin {
}
