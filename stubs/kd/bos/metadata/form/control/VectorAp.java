// Stand-in for the Kingdee platform's vector icon metadata.
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.Style;

public class VectorAp extends ControlAp {

    private String fontClass;
    private String foreColor;
    private int fontSize;
    private Style style;
    private boolean clickable = true;
    private boolean needHoverClass = true;

    public void setfontClass(String fontClass) {
        this.fontClass = fontClass;
    }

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

    public void setNeedHoverClass(boolean needHoverClass) {
        this.needHoverClass = needHoverClass;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.put("type", "vector");
        control.put("fontClass", fontClass);
        control.put("foreColor", foreColor);
        control.put("fontSize", fontSize);
        control.put("style", style);
        control.put("clickable", clickable);
        control.put("needHoverClass", needHoverClass);
        return control;
    }
}
