// Stand-in for the Kingdee platform's base-data service: rows created by the org, or by no org (shared), are usable.
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        return new QFilter("createorg", "=", orgId).or("createorg", "is null", null);
    }
}
