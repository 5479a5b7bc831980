// Stand-in for the Kingdee HR platform's data-object helpers.
package kd.hr.hbp.common.util;

import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class HRDynamicObjectUtils {

    /** The property names of the row's type, comma separated. */
    public static String getQueryFields(DynamicObject row) {
        return row.getDynamicObjectType().getProperties().stream()
                .map(IDataEntityProperty::getName).collect(Collectors.joining(","));
    }
}
