// Stand-in for the Kingdee platform's tab container: tab names by page id.
package kd.bos.form.container;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.Control;

public class Tab extends Control {

    private final Map<String, String> tabNames = new HashMap<>();

    public Tab(String key) {
        super(key);
    }

    public void updateTabName(String pageId, String name) {
        tabNames.put(pageId, name);
    }

    public Map<String, String> getTabNames() {
        return tabNames;
    }
}
