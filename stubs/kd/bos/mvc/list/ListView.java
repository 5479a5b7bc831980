// Stand-in for the Kingdee platform's list view: the plain form view showing a list.
package kd.bos.mvc.list;

import kd.bos.mvc.form.FormView;

public class ListView extends FormView {

    public ListView(String formId) {
        super(formId);
    }
}
