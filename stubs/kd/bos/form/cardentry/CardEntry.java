// Stand-in for the Kingdee platform's card entry control: its rows and the child controls hidden per row.
package kd.bos.form.cardentry;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Control;

public class CardEntry extends Control {

    private final EntryData entryData;
    private final Set<String> hiddenChildren = new HashSet<>();

    public CardEntry(String key, DynamicObject[] rows) {
        super(key);
        this.entryData = new EntryData(rows);
    }

    public EntryData getEntryData() {
        return entryData;
    }

    public void setChildVisible(boolean visible, int rowIndex, String[] keys) {
        for (String key : keys) {
            if (visible) {
                hiddenChildren.remove(rowIndex + "/" + key);
            } else {
                hiddenChildren.add(rowIndex + "/" + key);
            }
        }
    }

    public boolean isChildVisible(int rowIndex, String key) {
        return !hiddenChildren.contains(rowIndex + "/" + key);
    }

    public static class EntryData {

        private final DynamicObject[] rows;

        public EntryData(DynamicObject[] rows) {
            this.rows = rows;
        }

        public DynamicObject[] getDataEntitys() {
            return rows;
        }
    }
}
