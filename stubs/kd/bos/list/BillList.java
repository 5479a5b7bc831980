// Stand-in for the Kingdee platform's bill list control: the selected rows and batches of its view's entity rows.
package kd.bos.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.list.QueryResult;
import kd.bos.form.control.Control;
import kd.bos.orm.MemoryStore;

public class BillList extends Control {

    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    public BillList(String key) {
        super(key);
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    /** Up to {@code limit} rows of the list's entity, from row {@code start} on. */
    public QueryResult queryBatchData(int start, int limit) {
        Object parameter = getView().getFormShowParameter();
        String entity = parameter instanceof ListShowParameter ? ((ListShowParameter) parameter).getBillFormId()
                : getView().getEntityId();
        List<DynamicObject> rows = MemoryStore.query(entity, null, null, null, -1);
        int from = Math.min(start, rows.size());
        return new QueryResult(new DynamicObjectCollection(rows.subList(from, Math.min(from + limit, rows.size()))));
    }
}
