// Stand-in for the Kingdee platform's list view: the plain form view showing one entity's list, with its bill list.
package kd.bos.mvc.list;

import kd.bos.entity.datamodel.IListModel;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;

public class ListView extends FormView implements IListView {

    private final IListModel listModel;

    public ListView(String formId) {
        super(formId);
        this.listModel = new ListModel(formId);
        addControl(new BillList("billlistap"));
    }

    public ListView(ListShowParameter parameter) {
        super(parameter);
        this.listModel = new ListModel(parameter.getBillFormId());
        addControl(new BillList("billlistap"));
    }

    public IListModel getListModel() {
        return listModel;
    }

    /** The bill entity listed. */
    public String getBillFormId() {
        Object parameter = getFormShowParameter();
        return parameter instanceof ListShowParameter && ((ListShowParameter) parameter).getBillFormId() != null
                ? ((ListShowParameter) parameter).getBillFormId() : getEntityId();
    }
}
