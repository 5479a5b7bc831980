// Stand-in for the Kingdee HR platform's multi-select base-data field property.
package kd.bos.ext.hr.metadata.prop;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MulQueryProp extends DynamicProperty {
}
