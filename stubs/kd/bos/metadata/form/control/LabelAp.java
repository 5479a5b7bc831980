// Stand-in for the Kingdee platform's label metadata: createControl gives the control's metadata map.
package kd.bos.metadata.form.control;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.Style;

public class LabelAp {

    private String id;
    private String key;
    private LocaleString name;
    private String parentId;
    private boolean clickable;
    private int fontSize;
    private String foreColor;
    private Style style;

    public void setId(String id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("type", "label");
        control.put("id", id);
        control.put("key", key);
        control.put("name", name == null ? null : name.getLocaleValue());
        control.put("parentId", parentId);
        control.put("clickable", clickable);
        control.put("fontSize", fontSize);
        control.put("foreColor", foreColor);
        if (style != null && style.getMargin() != null) {
            control.put("marginRight", style.getMargin().getRight());
        }
        return control;
    }
}
