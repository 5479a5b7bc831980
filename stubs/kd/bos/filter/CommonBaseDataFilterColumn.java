// Stand-in for the Kingdee platform's list common filter column.
package kd.bos.filter;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.form.field.ComboItem;

public class CommonBaseDataFilterColumn {

    private LocaleString caption;
    private String fieldName;
    private boolean entityField;
    private String defaultValue;
    private MainEntityType entityType;
    private List<ComboItem> comboItems;
    private String type;

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setEntityField(boolean entityField) {
        this.entityField = entityField;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setEntityType(MainEntityType entityType) {
        this.entityType = entityType;
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems;
    }

    public void setType(String type) {
        this.type = type;
    }
}
