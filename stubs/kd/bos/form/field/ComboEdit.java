// Stand-in for the Kingdee platform's combo box field: its property, items and the entry it sits in.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.control.Control;

public class ComboEdit extends Control {

    private final IDataEntityProperty property;
    private final String entryControlKey;
    private List<ComboItem> comboItems = new ArrayList<>();

    public ComboEdit(String key, IDataEntityProperty property, String entryControlKey) {
        super(key);
        this.property = property;
        this.entryControlKey = entryControlKey;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    public String getEntryControlKey() {
        return entryControlKey;
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems;
    }
}
