// Stand-in for the Kingdee platform's multi-language rows of a field (one row per localeid).
package kd.bos.dataentity.entity;

public class LocaleDynamicObjectCollection extends DynamicObjectCollection {
}
