/*
 * Finds the organisation at the top of view 24 by querying bos_org_structure for a row in that
 * view with no parent, then returns that row's org id.
 */
package kd.tsc.tsrbd.business.application.external.org;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 组织服务
 */
public class BizOrgUnitService {

    private static final long ORG_VIEW_24 = 24L;

    private BizOrgUnitService() {
    }

    /**
     * 组织视图24的根组织
     *
     * @return 根组织ID，没有时为null
     */
    public static Long getView24RootOrgId() {
        QFilter filter = new QFilter("view", QCP.equals, ORG_VIEW_24);
        filter.and(new QFilter("parent", QCP.is_null, null));
        // Only the org field is selected. A missing row gives null, not zero.
        DynamicObject root = new HRBaseServiceHelper("bos_org_structure").queryOne("org", filter);
        return root == null ? null : root.getLong("org");
    }
}
