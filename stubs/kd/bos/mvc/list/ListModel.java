// Stand-in for the Kingdee platform's list model: the current page holds the rows of the list's entity.
package kd.bos.mvc.list;

import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.list.QueryResult;
import kd.bos.orm.MemoryStore;

public class ListModel implements IListModel {

    private final String entityName;

    public ListModel(String entityName) {
        this.entityName = entityName;
    }

    public QueryResult getQueryResult() {
        return new QueryResult(MemoryStore.query(entityName, null, null, null, -1));
    }
}
