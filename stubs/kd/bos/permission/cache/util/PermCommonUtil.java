// Stand-in for the Kingdee platform's permission helpers: every org field is checked in the administrative org view.
package kd.bos.permission.cache.util;

import kd.bos.entity.MainEntityType;

public class PermCommonUtil {

    public static String getPermOrgViewSchemeByOrgField(MainEntityType entityType, String orgFieldKey) {
        return "01";
    }
}
