// Stand-in for the Kingdee platform's multi-base-data value: rows holding fbasedataid and fbasedataid_id.
package kd.bos.dataentity.entity;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
}
