// Stand-in for the Kingdee HR platform's multi-select base-data field property.
package kd.bos.ext.hr.metadata.prop;

import kd.bos.entity.property.MulBasedataProp;

public class MulQueryProp extends MulBasedataProp {
}
