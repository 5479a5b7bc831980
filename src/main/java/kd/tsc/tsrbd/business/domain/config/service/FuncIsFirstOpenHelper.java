/*
 * Tracks whether a user has already opened a configuration function. queryUserIfFirstOpen looks in
 * tsrbd_bizcfgfirstopen for a row with that user and function type. addUserFirstOpen writes such a
 * row, and after that the query returns false for the pair.
 */
package kd.tsc.tsrbd.business.domain.config.service;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class FuncIsFirstOpenHelper {

    public static boolean queryUserIfFirstOpen(Long userId, String funcType) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsrbd_bizcfgfirstopen");
        QFilter filter1 = new QFilter("user", "=", userId);
        QFilter filter2 = new QFilter("functype", "=", funcType);
        QFilter[] filters = new QFilter[] {filter1, filter2};
        DynamicObject[] dynamicObjects = hrBaseServiceHelper.query("user", filters);
        // One or more matching rows mean the function was opened before. Only an empty result
        // returns true.
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            return false;
        } else {
            return true;

        }
    }

    public static void addUserFirstOpen(Long userId, String funcType) {
        // Null, zero or negative user ids are skipped with no error. The new row is saved without
        // checking for an existing one.
        if (userId != null && userId > 0) {
            DynamicObject newdoc = BusinessDataServiceHelper.newDynamicObject("tsrbd_bizcfgfirstopen");
            newdoc.set("user", userId);
            newdoc.set("functype", funcType);
            newdoc.set("createdtime", new Date());
            DynamicObject[] forSaveArr = new DynamicObject[1];
            forSaveArr[0] = newdoc;
            SaveServiceHelper.save(forSaveArr);
        }
    }

}
