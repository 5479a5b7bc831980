// Stand-in for the Kingdee platform's container control: a control holding other controls
// and the control metadata added to it at run time.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class Container extends Control {

    private final List<Control> items = new ArrayList<>();
    private final List<Map<String, Object>> addedControls = new ArrayList<>();

    public Container(String key) {
        super(key);
    }

    public List<Control> getItems() {
        return items;
    }

    public List<Map<String, Object>> getAddedControls() {
        return addedControls;
    }

    public void addControls(List<Map<String, Object>> controls) {
        addedControls.addAll(controls);
    }

    public void deleteControls(String... keys) {
        addedControls.removeIf(control -> Arrays.asList(keys).contains(control.get("key")));
    }
}
