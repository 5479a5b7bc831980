// Stand-in for the Kingdee platform's base-data helper: base data an org may use is the data it created or is assigned.
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        if (orgId == null || orgId == 0L) {
            return null;
        }
        return new QFilter("createorg", "=", orgId).or(new QFilter("useorg", "=", orgId));
    }
}
