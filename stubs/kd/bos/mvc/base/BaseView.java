// Stand-in for the Kingdee platform's base view: a container view between a control page and its business page.
package kd.bos.mvc.base;

import kd.bos.mvc.form.FormView;

public class BaseView extends FormView {

    public BaseView(String formId) {
        super(formId);
    }
}
