// Stand-in for the Kingdee platform's control metadata: a key and a name, turned into the client's control map.
package kd.bos.metadata.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class ControlAp {

    private String key;
    private String id;
    private LocaleString name;
    private String parentId;
    private int grow;
    private int shrink;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public int getGrow() {
        return grow;
    }

    public void setGrow(int grow) {
        this.grow = grow;
    }

    public int getShrink() {
        return shrink;
    }

    public void setShrink(int shrink) {
        this.shrink = shrink;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new HashMap<>();
        control.put("key", key);
        control.put("parentId", parentId);
        control.put("id", id);
        control.put("name", name == null ? null : name.getLocaleValue());
        control.put("grow", grow);
        control.put("shrink", shrink);
        return control;
    }
}
