// Stand-in for the Kingdee platform's vector icon control metadata.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class VectorAp extends ControlAp {

    private String fontClass;
    private String foreColor;
    private int fontSize;
    private boolean clickable = true;
    private boolean needHoverClass = true;

    public String getfontClass() {
        return fontClass;
    }

    public void setfontClass(String fontClass) {
        this.fontClass = fontClass;
    }

    public String getForeColor() {
        return foreColor;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isNeedHoverClass() {
        return needHoverClass;
    }

    public void setNeedHoverClass(boolean needHoverClass) {
        this.needHoverClass = needHoverClass;
    }
}
