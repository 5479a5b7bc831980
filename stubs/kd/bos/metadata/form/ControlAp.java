// Stand-in for the Kingdee platform's control metadata: a key and a name, turned into the client's control map.
package kd.bos.metadata.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class ControlAp {

    private String key;
    private LocaleString name;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new HashMap<>();
        control.put("key", key);
        control.put("name", name == null ? null : name.getLocaleValue());
        return control;
    }
}
