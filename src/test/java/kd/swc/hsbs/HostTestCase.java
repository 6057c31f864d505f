package kd.swc.hsbs;

import org.junit.Before;

import kd.bos.context.RequestContext;
import kd.bos.orm.DataStore;

/**
 * Each test starts on an empty store, as user 1.
 */
public abstract class HostTestCase {

    @Before
    public void clearStore() {
        DataStore.clear();
        RequestContext.get().setCurrUserId(1L);
    }
}
