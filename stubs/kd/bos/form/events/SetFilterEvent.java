// Stand-in for the Kingdee platform's list set-filter event.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent {

    private final List<QFilter> qFilters;
    private String orderBy;

    public SetFilterEvent(List<QFilter> qFilters) {
        this.qFilters = new ArrayList<>(qFilters);
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
}
