/*
 * Checks whether the current request user holds a permission on the tsrbd_businessconfig form in
 * the tsrbd app; the view and edit checks differ only in the fixed permission item string passed.
 */
package kd.tsc.tsrbd.business.domain.config.bizconfig.template;

import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class BizConfigPermissionHelper {

    public static boolean hasView() {
        return PermissionServiceHelper.checkPermission(TSCRequestContext.getUserId(), "tsrbd", "tsrbd_businessconfig", "47150e89000000ac");
    }

    public static boolean hasEdit() {
        return PermissionServiceHelper.checkPermission(TSCRequestContext.getUserId(), "tsrbd", "tsrbd_businessconfig", "4715a0df000000ac");
    }
}
