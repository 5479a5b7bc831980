// Stand-in for the Kingdee platform's rule that clears a field tip.
package kd.bos.form.fieldtip;

import java.util.List;

public class DeleteRule {

    private String action;
    private List<String> fields;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public List<String> getFields() {
        return fields;
    }

    public void setFields(List<String> fields) {
        this.fields = fields;
    }
}
