// Stand-in for the Kingdee platform's base-data helper: base data an org created or uses.
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        return new QFilter("createorg", "=", orgId).or(new QFilter("useorg", "=", orgId));
    }
}
