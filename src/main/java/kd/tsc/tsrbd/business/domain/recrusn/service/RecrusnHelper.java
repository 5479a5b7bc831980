/*
 * Query helper bound to the tsrbd_recrursn entity. It is offered as a shared instance created on
 * first use and provides a lookup of the id and name of the records in a group.
 */
package kd.tsc.tsrbd.business.domain.recrusn.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class RecrusnHelper extends HRBaseServiceHelper {

    public RecrusnHelper(String entityName) {
        super(entityName);
    }


    /**
     * 获取单例对象
     */
    public static RecrusnHelper getInstance() {
        return Instance.SPECIAL_INSTANCE;
    }

    /**
     * Holder class: the JVM initializes Instance once, on the first call to getInstance, which
     * creates the shared helper at that point.
     */
    private static class Instance {
        private static final RecrusnHelper SPECIAL_INSTANCE = new RecrusnHelper("tsrbd_recrursn");
    }

    public DynamicObject[] queryRsnByGroup(Long groupId) {
        QFilter qFilter = new QFilter("group", "=", groupId);
        // Only id and name are selected, so the returned objects carry no other properties.
        return query("id,name", qFilter.toArray());
    }
}
