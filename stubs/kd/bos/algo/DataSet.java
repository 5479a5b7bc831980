// Stand-in for the Kingdee platform's data set: the rows of a store query.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class DataSet implements Iterable<Row>, AutoCloseable {

    private final List<Row> rows = new ArrayList<>();

    public DataSet(List<DynamicObject> rows) {
        rows.forEach(row -> this.rows.add(new Row(row)));
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    public Iterator<Row> iterator() {
        return rows.iterator();
    }

    public void close() {
    }
}
