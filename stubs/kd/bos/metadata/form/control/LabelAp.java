// Stand-in for the Kingdee platform's label metadata.
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.Style;

public class LabelAp extends ControlAp {

    private String foreColor;
    private int fontSize;
    private Style style;
    private boolean clickable;
    private String operationKey;

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.put("type", "label");
        control.put("foreColor", foreColor);
        control.put("fontSize", fontSize);
        control.put("style", style);
        control.put("clickable", clickable);
        control.put("operationKey", operationKey);
        return control;
    }
}
