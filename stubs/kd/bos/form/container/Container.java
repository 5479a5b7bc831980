// Stand-in for the Kingdee platform's container control: holds the control metadata added to it.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class Container extends Control {

    private final List<Map<String, Object>> items = new ArrayList<>();

    public Container() {
    }

    public Container(String key) {
        super(key);
    }

    public List<Map<String, Object>> getItems() {
        return items;
    }

    public void addControls(List<Map<String, Object>> controls) {
        items.addAll(controls);
    }

    public void deleteControls(String... keys) {
        items.removeIf(item -> Arrays.asList(keys).contains(item.get("key")));
    }
}
