// Stand-in for the Kingdee platform's list model interface.
package kd.bos.entity.datamodel;

import kd.bos.entity.list.QueryResult;

public interface IListModel {

    QueryResult getQueryResult();
}
