// Stand-in for the Kingdee HR platform's entity helpers.
package kd.hr.hbp.business.history.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HistoryEntityUtils {

    /** The id a reference field holds (a nested row or a bare id), or null when empty. */
    public static Long getDynamicObjectFieldId(DynamicObject row, String field) {
        DynamicObject ref = row.getDynamicObject(field);
        return ref == null ? null : row.getLong(field);
    }
}
