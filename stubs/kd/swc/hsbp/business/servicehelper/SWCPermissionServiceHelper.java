// Stand-in for the shared payroll library: permissions, read from stored grants (perm_userperm: user, entity, permitem, org; no org means all orgs) and users (bos_user: issuperuser).
package kd.swc.hsbp.business.servicehelper;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;

public class SWCPermissionServiceHelper {

    private static List<DynamicObject> grants(long userId, String entityNumber, String permItemId) {
        QFilter filter = new QFilter("user", "=", userId);
        filter.and(new QFilter("entity", "=", entityNumber));
        filter.and(new QFilter("permitem", "=", permItemId));
        return DataStore.query("perm_userperm", filter);
    }

    public static boolean hasPerm(long userId, String appId, String entityNumber, String permItemId) {
        return !grants(userId, entityNumber, permItemId).isEmpty();
    }

    public static boolean isSuperUser() {
        DynamicObject user = DataStore.load("bos_user", RequestContext.get().getCurrUserId());
        return user != null && user.getBoolean("issuperuser");
    }

    public static HasPermOrgResult getPermOrgs(String orgViewId, String appId, String entityNumber, String permItemId) {
        List<DynamicObject> grants = grants(RequestContext.get().getCurrUserId(), entityNumber, permItemId);
        return new HasPermOrgResult(grants.stream().anyMatch(grant -> grant.get("org") == null),
            grants.stream().map(grant -> grant.getLong("org")).collect(Collectors.toList()));
    }

    /**
     * The base data that an org may use: the records it created.
     */
    public static QFilter getBaseDataFilter(String entityNumber, long orgId) {
        return new QFilter("createorg", "=", orgId);
    }
}
