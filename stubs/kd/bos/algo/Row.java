// Stand-in for the Kingdee platform's data-set row: one flattened query row.
package kd.bos.algo;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class Row {

    private final DynamicObject values;

    public Row(DynamicObject values) {
        this.values = values;
    }

    public Object get(String field) {
        return values.get(field);
    }

    public Long getLong(String field) {
        return values.get(field) == null ? null : values.getLong(field);
    }

    public String getString(String field) {
        return values.getString(field);
    }

    public Date getDate(String field) {
        return values.getDate(field);
    }
}
