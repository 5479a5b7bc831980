// Stand-in for the Kingdee platform's org service: the orgs are the bos_org rows in the store.
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;

public class OrgUnitServiceHelper {

    public static List<Long> getAllOrg(String orgViewType) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject org : MemoryStore.load("bos_org", null, null, -1)) {
            ids.add(MemoryStore.toId(org.getPkValue()));
        }
        return ids;
    }
}
