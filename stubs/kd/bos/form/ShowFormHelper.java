// Stand-in for the Kingdee platform's show-form helper: builds the F7 list parameter of an entity.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {

    public static ListShowParameter createShowListForm(String entityNumber, boolean isMultiSelect, int f7Style, boolean isLookUp) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(f7Style == 0 ? "bos_listf7" : "bos_templatetreelistf7");
        parameter.setBillFormId(entityNumber);
        parameter.setMultiSelect(isMultiSelect);
        parameter.setLookUp(isLookUp);
        return parameter;
    }
}
