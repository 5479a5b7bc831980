/*
 * Opens a form as a drawer from the given view and passes string parameters to it.
 */
package kd.tsc.tsrbd.common.utils;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class FormShowUtils {

    private FormShowUtils() {
    }

    /**
     * 以侧滑方式打开单据，params作为自定义参数
     */
    public static void showSlideBill(IFormView view, String formId, Map<String, String> params) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.Drawer);
        // Each map entry becomes one custom parameter; params must not be null, and an empty map
        // opens the form with none.
        params.forEach(showParameter::setCustomParam);
        view.showForm(showParameter);
    }
}
