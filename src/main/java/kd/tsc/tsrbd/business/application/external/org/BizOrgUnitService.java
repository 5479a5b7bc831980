package kd.tsc.tsrbd.business.application.external.org;

/**
 * 组织服务
 */
public class BizOrgUnitService {

    /** 行政组织视图（24）的根组织 */
    private static final Long VIEW24_ROOT_ORG_ID = 100000L;

    private BizOrgUnitService() {
    }

    public static Long getView24RootOrgId() {
        return VIEW24_ROOT_ORG_ID;
    }
}
