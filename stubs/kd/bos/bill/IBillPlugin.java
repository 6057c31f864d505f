// Stand-in for the form platform: the marker of bill form plug-ins, which the host also calls after loading a record.
package kd.bos.bill;

import java.util.EventObject;

public interface IBillPlugin {

    default void afterLoadData(EventObject e) {
    }
}
