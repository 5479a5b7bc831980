// Stand-in for the Kingdee platform's application helpers: page permission of the current user.
package kd.bos.devportal.common.util;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class AppUtils {

    public static boolean checkPagePermission(String entityNum, String permItemId) {
        long userId = RequestContext.get().getCurrUserId();
        return PermissionServiceHelper.isSuperUser(userId)
                || PermissionServiceHelper.checkPermission(userId, null, entityNum, permItemId);
    }
}
