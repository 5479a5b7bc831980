// Stand-in for the Kingdee platform's list view: the plain form view showing the list of one bill entity.
package kd.bos.mvc.list;

import kd.bos.list.IListView;
import kd.bos.mvc.form.FormView;

public class ListView extends FormView implements IListView {

    public ListView(String formId) {
        super(formId);
    }

    /** The bill entity listed: the list's form id. */
    public String getBillFormId() {
        return getEntityId();
    }
}
