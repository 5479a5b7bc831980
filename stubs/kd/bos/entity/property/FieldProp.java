// Stand-in for the Kingdee platform's simple field property (text, number, date...).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FieldProp extends DynamicProperty {
}
