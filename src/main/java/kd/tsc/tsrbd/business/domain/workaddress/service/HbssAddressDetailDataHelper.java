/*
 * Data helper bound to hbss_addressdetail, shared as one lazily built instance, while the public
 * constructor still allows helpers for other entity names.
 */
package kd.tsc.tsrbd.business.domain.workaddress.service;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * <p>Title: HbssAddressDetailDataHelper </p>
 * <p>Description: 地址信息及地理位置数据服务类 </p>
 */
public class HbssAddressDetailDataHelper extends HRBaseServiceHelper {

    public HbssAddressDetailDataHelper(String entityName) {
        super(entityName);
    }

    /**
     * The holder class puts off building the helper until this first call.
     */
    public static HbssAddressDetailDataHelper getInstance() {
        return HbssAddressDetailDataHelper.Instance.HELPER;
    }

    private static class Instance {
        private static final HbssAddressDetailDataHelper HELPER
                = new HbssAddressDetailDataHelper("hbss_addressdetail");
    }

}
