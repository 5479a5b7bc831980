// Stand-in for the Kingdee platform's application lookup: bos_devportal_bizapp rows in the store.
package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class BizAppServiceHelp {

    public static String getAppIdByAppNumber(String appNumber) {
        DynamicObject[] apps = MemoryStore.load("bos_devportal_bizapp", new QFilter("number", "=", appNumber).toArray(), null, 1);
        return apps.length == 0 ? null : apps[0].getString("id");
    }
}
